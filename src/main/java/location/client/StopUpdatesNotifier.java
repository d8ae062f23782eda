/*
 * A notifier that ignores the listener it is given and instead releases the adapter's
 * ListenerSource, marking the registration inactive.
 */
package location.client;

import remote.ListenerHolder;

public final class StopUpdatesNotifier
        implements ListenerHolder.Notifier {

    public final LocationCallbackAdapter adapter;

    public StopUpdatesNotifier(LocationCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void notifyListener(Object listener) {
        adapter.getSource().release();
    }

    @Override
    public final void onComplete() {
    }
}
