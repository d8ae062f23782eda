/*
 * Adapts a remote ICancelToken to a TaskAction, so running the action asks the remote side to
 * cancel.
 */
package location.client;

import android.os.RemoteException;

import com.google.android.gms.common.internal.ICancelToken;

import tasks.TaskAction;

public final class CancelHandler implements TaskAction {
    public final ICancelToken cancelToken;

    public CancelHandler(ICancelToken cancelToken) {
        this.cancelToken = cancelToken;
    }

    @Override
    public final void execute() {
        int unused = LocationServiceClient.FLAG;
        ICancelToken cancelToken = this.cancelToken;
        try {
            // A RemoteException from the remote cancel is swallowed, so a failed cancel is not
            // reported to whoever runs the action.
            cancelToken.cancel();
        } catch (RemoteException unused2) {
        }
    }
}
