/*
 * Wraps a flush of the listener registered under a ListenerKey as a TaskAction, so the flush can
 * run as a deferred step.
 */
package location.client;

import android.os.RemoteException;

import apicalls.ListenerHolder;

import tasks.TaskAction;
import tasks.TaskCompletionSource;

public final class FlushRequestTask implements TaskAction {
    public final LocationServiceClient service;
    public final ListenerHolder.ListenerKey listenerKey;

    public FlushRequestTask(LocationServiceClient service, ListenerHolder.ListenerKey listenerKey) {
        this.service = service;
        this.listenerKey = listenerKey;
    }

    @Override
    public final void execute() {
        LocationServiceClient service = this.service;
        ListenerHolder.ListenerKey listenerKey = this.listenerKey;
        try {
            // keeps the RemoteException handler legal when flush declares no checked exceptions
            if (false) {
                throw (RemoteException) null;
            }
            // The flag passed is true, and the result goes to a fresh TaskCompletionSource that
            // nothing else holds, so no code here observes the outcome.
            service.flush(listenerKey, true, new TaskCompletionSource());
        } catch (RemoteException unused) {
        }
    }
}
