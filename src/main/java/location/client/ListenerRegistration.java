/*
 * Tracks one listener registration through its current ListenerHolder and an active flag, both
 * guarded by this object's lock. execute takes a snapshot of the holder's key and the flag, clears
 * the holder and lets the dispatcher act on that key. setListenerHolder swaps holders and clears
 * the replaced one. release marks the registration inactive and reports the key to the client
 * through notifyFailure with code 2441.
 */
package location.client;

import remote.ListenerHolder;
import remote.RemoteCall;
import tasks.TaskCompletionSource;

public final class ListenerRegistration
        implements RemoteCall, ListenerSource {

    public final ApiConstants client;
    public final ListenerDispatcher dispatcher;
    /**
     * Starts true and is only set false by release; execute passes its snapshot to the dispatcher.
     */
    public boolean isActive;
    public ListenerHolder listenerHolder;

    public ListenerRegistration(ApiConstants client, ListenerHolder listenerHolder, ListenerDispatcher dispatcher) {
        this.client = client;
        isActive = true;
        this.listenerHolder = listenerHolder;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void execute(Object service, Object completion) {
        LocationServiceClient locationClient = (LocationServiceClient) service;
        TaskCompletionSource taskSource = (TaskCompletionSource) completion;
        ListenerHolder.ListenerKey listenerKey;
        boolean isActive;
        // Key, flag and clearing are taken together under the lock so a concurrent release or
        // holder swap cannot interleave between them.
        synchronized (this) {
            listenerKey = listenerHolder.getListenerKey();
            isActive = this.isActive;
            listenerHolder.clear();
        }
        // With no key there is nothing to dispatch, so the task completes with false right away.
        if (listenerKey == null) {
            taskSource.setResult(Boolean.FALSE);
        } else {
            // The dispatcher runs outside the lock, so it may call back into this object without
            // deadlocking on it.
            dispatcher.dispatch(locationClient, listenerKey, isActive, taskSource);
        }
    }

    @Override
    public final synchronized void setListenerHolder(ListenerHolder listenerHolder) {
        ListenerHolder oldHolder = this.listenerHolder;
        // Replacing a holder with itself does not clear it; only a real swap clears the old one.
        if (oldHolder != listenerHolder) {
            oldHolder.clear();
            this.listenerHolder = listenerHolder;
        }
    }

    @Override
    public final synchronized ListenerHolder getListenerHolder() {
        return listenerHolder;
    }

    @Override
    public final void release() {
        ListenerHolder.ListenerKey listenerKey;
        synchronized (this) {
            isActive = false;
            listenerKey = listenerHolder.getListenerKey();
        }
        // The failure is reported outside the lock, and only when the holder still had a key.
        if (listenerKey != null) {
            client.notifyFailure(listenerKey, 2441);
        }
    }
}
