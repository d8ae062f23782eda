/*
 * A remote call that asks the location service for one current location. execute casts its two
 * arguments to LocationServiceClient and TaskCompletionSource. It then hands the stored request,
 * result callback and task source to getCurrentLocation, so the client is the one that completes
 * the task.
 */
package location.client;

import com.google.android.gms.location.CurrentLocationRequest;

import api.Api;
import remote.RemoteCall;
import tasks.ResultCallback;
import tasks.TaskCompletionSource;

public final class CurrentLocationRequestCall implements RemoteCall {

    public final CurrentLocationRequest request;
    public final ResultCallback resultSource;

    public CurrentLocationRequestCall(CurrentLocationRequest req, ResultCallback resultCallback) {
        this.request = req;
        this.resultSource = resultCallback;
    }

    @Override
    public final void execute(Object service, Object completion) {
        TaskCompletionSource taskSource = (TaskCompletionSource) completion;
        LocationServiceClient locationClient = (LocationServiceClient) service;
        // Reading the client key makes sure ApiConstants is initialized.
        Api.ClientKey clientKey = ApiConstants.CLIENT_KEY;
        // The same task source passed to execute goes to the client, so whoever runs this call
        // observes completion through it.
        locationClient.getCurrentLocation(request, resultSource, taskSource);
    }
}
