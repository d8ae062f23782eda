/*
 * Turns a remote ICancelToken into a TaskAction whose execution sends a cancel request to the
 * remote side.
 */
package location.client;

import android.os.RemoteException;

import com.google.android.gms.common.internal.ICancelToken;

import tasks.TaskAction;

public final class CancelTask implements TaskAction {
    public final ICancelToken cancelToken;

    public CancelTask(ICancelToken cancelToken) {
        this.cancelToken = cancelToken;
    }

    @Override
    public final void execute() {
        int unused = LocationServiceClient.FLAG;
        ICancelToken cancelToken = this.cancelToken;
        try {
            // If the binder call fails with RemoteException, the failure is dropped and execute
            // returns normally.
            cancelToken.cancel();
        } catch (RemoteException unused2) {
        }
    }
}
