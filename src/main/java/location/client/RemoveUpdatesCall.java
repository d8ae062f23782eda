/*
 * A remote call that stops updates tied to a PendingIntent. execute casts its arguments to
 * LocationServiceClient and TaskCompletionSource and asks the client to remove updates for the
 * stored intent.
 */
package location.client;

import android.app.PendingIntent;

import api.Api;
import remote.RemoteCall;
import tasks.TaskCompletionSource;

public final class RemoveUpdatesCall
        implements RemoteCall {

    public final PendingIntent pendingIntent;

    public RemoveUpdatesCall(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void execute(Object service, Object completion) {
        TaskCompletionSource taskSource = (TaskCompletionSource) completion;
        LocationServiceClient locationClient = (LocationServiceClient) service;
        // Reading the client key makes sure ApiConstants is initialized.
        Api.ClientKey clientKey = ApiConstants.CLIENT_KEY;
        // The third argument is passed as null; only the intent and task source are given.
        locationClient.removeLocationUpdatesPendingIntent(pendingIntent, taskSource, null);
    }
}
