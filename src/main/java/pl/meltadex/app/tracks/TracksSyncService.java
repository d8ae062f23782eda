package pl.meltadex.app.tracks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service which can be bound to the system, allowing Android framework to execute the sync
 * operation.
 */
public class TracksSyncService extends Service {

    public static TrackSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        // Double-checked locking ensures a single TrackSyncAdapter per process, shared by every
        // instance of this service.
        if (syncAdapter == null) {
            synchronized (TracksSyncService.class) {
                if (syncAdapter == null) {
                    syncAdapter = new TrackSyncAdapter(getApplicationContext());
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This relies on onCreate having run first, which Android guarantees before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }
}
