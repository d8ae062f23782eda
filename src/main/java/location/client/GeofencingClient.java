/*
 * Public geofencing entry point: each method wraps its arguments in a RemoteCall, builds an API
 * call tagged with a feature id, and hands it to doWrite, whose Task is returned to the caller.
 */
package location.client;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.GeofencingRequest;

import api.ApiSettings;
import api.GoogleApi;

import apicalls.ApiCallBuilder;

import locationapi.GeofencingApi;

import tasks.Task;

public final class GeofencingClient extends GoogleApi implements GeofencingApi {
    public GeofencingClient(Context context) {
        super(context, ApiConstants.API, ApiSettings.ClientTypes.CLIENT_KEY, Settings.DEFAULT);
    }

    @Override
    public final Task removeGeofences(PendingIntent pendingIntent) {
        // Constructing the operation does no remote work; the binder call happens only when the
        // operation's invoke runs.
        return doWrite(ApiCallBuilder.newBuilder().remoteCall(new RemoveGeofencesOperation(pendingIntent)).featureId(2425).build());
    }

    @Override
    public final Task addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        return doWrite(ApiCallBuilder.newBuilder().remoteCall(new AddGeofencesOperation(geofencingRequest, pendingIntent)).featureId(2424).build());
    }

}
