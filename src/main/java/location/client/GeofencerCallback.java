/*
 * Binder interface for geofence operation results: one callback for adds and two for removals, one
 * by request ids and one by PendingIntent.
 */
package location.client;

import android.app.PendingIntent;
import android.os.IInterface;

public interface GeofencerCallback extends IInterface {
    void onAddGeofencesResult(int i, String[] strArr);

    void onRemoveGeofencesByPendingIntentResult(int i, PendingIntent pendingIntent);

    void onRemoveGeofencesByRequestIdsResult(int i, String[] strArr);
}
