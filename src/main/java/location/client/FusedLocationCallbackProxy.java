/*
 * Wraps a remote IBinder as a FusedLocationCallback. It gives BinderProxy the same interface
 * descriptor that FusedLocationCallbackStub registers, so both ends agree on the interface token.
 */
package location.client;

import android.os.IBinder;

import com.google.android.gms.internal.location.zzl;

public final class FusedLocationCallbackProxy extends BinderProxy implements FusedLocationCallback {
    public FusedLocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public final void onLocationAvailability() {
    }

    @Override
    public final void onLocationResult(zzl result) {
    }
}
