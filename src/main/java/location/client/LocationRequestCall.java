/*
 * A remote call that starts continuous location updates. execute casts its arguments to
 * LocationServiceClient and TaskCompletionSource. It then asks the client to request updates for
 * the stored LocationRequest, passing along the stored ListenerRegistration and the task source.
 */
package location.client;

import com.google.android.gms.location.LocationRequest;

import api.Api;
import remote.RemoteCall;
import tasks.TaskCompletionSource;

public final class LocationRequestCall
        implements RemoteCall {

    public final ListenerRegistration registration;
    public final LocationRequest request;

    public LocationRequestCall(ListenerRegistration listenerRegistration, LocationRequest req) {
        this.registration = listenerRegistration;
        this.request = req;
    }

    @Override
    public final void execute(Object service, Object completion) {
        TaskCompletionSource taskSource = (TaskCompletionSource) completion;
        LocationServiceClient locationClient = (LocationServiceClient) service;
        // Reading the client key makes sure ApiConstants is initialized.
        Api.ClientKey clientKey = ApiConstants.CLIENT_KEY;
        locationClient.requestLocationUpdates(registration, request, taskSource);
    }
}
