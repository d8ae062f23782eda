/*
 * A notifier that hands one LocationResult to a listener cast to LocationListener. onComplete does
 * nothing.
 */
package location.client;

import com.google.android.gms.location.LocationResult;

import callback.LocationListener;
import remote.ListenerHolder;

public final class LocationResultNotifier
        implements ListenerHolder.Notifier {

    public final LocationResult result;

    public LocationResultNotifier(LocationCallbackAdapter adapter, LocationResult result) {
        this.result = result;
    }

    @Override
    public final void notifyListener(Object listener) {
        ((LocationListener) listener).onLocationResult(result);
    }

    @Override
    public final void onComplete() {
    }
}
