/*
 * A remote call that requests location updates delivered through a PendingIntent rather than a
 * listener. execute casts its arguments to LocationServiceClient and TaskCompletionSource. It then
 * passes the stored intent, request and task source to the client.
 */
package location.client;

import android.app.PendingIntent;

import com.google.android.gms.location.LocationRequest;

import api.Api;
import remote.RemoteCall;
import tasks.TaskCompletionSource;

public final class PendingIntentRequestCall
        implements RemoteCall {

    public final PendingIntent pendingIntent;
    public final LocationRequest request;

    public PendingIntentRequestCall(PendingIntent pendingIntent, LocationRequest locationRequest) {
        this.pendingIntent = pendingIntent;
        this.request = locationRequest;
    }

    @Override
    public final void execute(Object service, Object completion) {
        TaskCompletionSource taskSource = (TaskCompletionSource) completion;
        LocationServiceClient locationClient = (LocationServiceClient) service;
        // Reading the client key makes sure ApiConstants is initialized.
        Api.ClientKey clientKey = ApiConstants.CLIENT_KEY;
        locationClient.requestLocationUpdatesPendingIntent(pendingIntent, request, taskSource);
    }
}
