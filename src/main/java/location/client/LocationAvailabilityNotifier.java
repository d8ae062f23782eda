/*
 * A notifier that hands one LocationAvailability to a listener. onComplete does nothing.
 */
package location.client;

import com.google.android.gms.location.LocationAvailability;

import callback.LocationListener;
import remote.ListenerHolder;

public final class LocationAvailabilityNotifier
        implements ListenerHolder.Notifier {

    public final LocationAvailability availability;

    public LocationAvailabilityNotifier(LocationCallbackAdapter adapter, LocationAvailability locationAvailability) {
        this.availability = locationAvailability;
    }

    /**
     * The listener must be a LocationListener; anything else throws ClassCastException.
     */
    @Override
    public final void notifyListener(Object listener) {
        ((LocationListener) listener).onLocationAvailability(availability);
    }

    @Override
    public final void onComplete() {
    }
}
