/*
 * Hands the sync framework the binder of a single RouteSyncAdapter that is shared by all instances
 * of this service. The adapter is created on the first onCreate, using double-checked locking on
 * the class.
 */
package pl.meltadex.app.routes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RoutesSyncService extends Service {

    public static RouteSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        if (syncAdapter == null) {
            synchronized (RoutesSyncService.class) {
                if (syncAdapter == null) {
                    syncAdapter = new RouteSyncAdapter(getApplicationContext());
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
