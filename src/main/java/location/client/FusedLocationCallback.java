/*
 * Binder interface for receiving location results and location-availability notices.
 */
package location.client;

import android.os.IInterface;

import com.google.android.gms.internal.location.zzl;

public interface FusedLocationCallback extends IInterface {
    void onLocationAvailability();

    void onLocationResult(zzl result);
}
