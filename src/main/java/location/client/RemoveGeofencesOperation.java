/*
 * Deferred geofence removal by PendingIntent: invoke passes the value that zzem.m builds from the
 * stored intent, together with the task's completion source, to the client's
 * removeGeofencesByIntent.
 */
package location.client;

import android.app.PendingIntent;

import com.google.android.gms.internal.location.zzem;

import apicalls.RemoteCall;

import tasks.TaskCompletionSource;

public final class RemoveGeofencesOperation implements RemoteCall {
    public final PendingIntent pendingIntent;

    public RemoveGeofencesOperation(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void invoke(Object obj, Object obj2) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        ((LocationServiceClient) obj).removeGeofencesByIntent(zzem.m(this.pendingIntent), taskCompletionSource);
    }
}
