/*
 * Captures a geofencing request and its PendingIntent so the add can run later, once the API layer
 * supplies a connected client and a completion source for the returned Task.
 */
package location.client;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingRequest;

import apicalls.RemoteCall;

import tasks.TaskCompletionSource;

public final class AddGeofencesOperation implements RemoteCall {
    public final GeofencingRequest geofencingRequest;
    public final PendingIntent pendingIntent;

    public AddGeofencesOperation(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        this.geofencingRequest = geofencingRequest;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void invoke(Object obj, Object obj2) {
        // Both arguments arrive untyped: the casts expect a LocationServiceClient first and a
        // TaskCompletionSource second, and any other type throws ClassCastException.
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        ((LocationServiceClient) obj).addGeofencesInternal(this.geofencingRequest, this.pendingIntent, taskCompletionSource);
    }
}
