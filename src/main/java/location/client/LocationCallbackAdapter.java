/*
 * Turns service callbacks into notifications on whatever ListenerHolder its ListenerSource
 * currently holds. A result, an availability change or a removal is each wrapped in a notifier and
 * posted through that holder. Because the holder is looked up on every callback, setListenerHolder
 * redirects later callbacks.
 */
package location.client;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import callback.LocationCallbackStub;
import remote.ListenerHolder;

public final class LocationCallbackAdapter extends LocationCallbackStub {

    public final ListenerSource source;

    public LocationCallbackAdapter(ListenerSource listenerSource) {
        this.source = listenerSource;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        // getListenerHolder is read under the source's lock when the source is a
        // ListenerRegistration, so a concurrent swap is either fully seen or not at all.
        source.getListenerHolder().notifyListeners(new LocationResultNotifier(this, locationResult));
    }

    @Override
    public final void onLocationAvailability(LocationAvailability locationAvailability) {
        source.getListenerHolder().notifyListeners(new LocationAvailabilityNotifier(this, locationAvailability));
    }

    public final LocationCallbackAdapter setListenerHolder(ListenerHolder listenerHolder) {
        this.source.setListenerHolder(listenerHolder);
        return this;
    }

    public final ListenerSource getSource() {
        return source;
    }

    @Override
    public final void onRemoved() {
        // The StopUpdatesNotifier releases the source when run, so removal marks the registration
        // inactive via the holder's notification path.
        source.getListenerHolder().notifyListeners(new StopUpdatesNotifier(this));
    }

    public final void stopListening() {
        // Clears the holder without releasing the source, so no failure is reported.
        source.getListenerHolder().clear();
    }
}
