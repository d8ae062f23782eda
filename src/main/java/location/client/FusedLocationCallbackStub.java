/*
 * Receiving side of FusedLocationCallback: dispatchTransaction decodes an incoming binder call by
 * its code and forwards it to the abstract callback methods that a subclass supplies.
 */
package location.client;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzl;

public abstract class FusedLocationCallbackStub extends BinderStub implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 carries a zzl result and code 2 carries no payload. Any other code returns false
        // to report that the call was not handled.
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            onLocationAvailability();
        } else {
            zzl result = (zzl) OrdersSource.readParcelable(parcel, zzl.CREATOR);
            OrdersSource.checkNoMoreData(parcel);
            onLocationResult(result);
        }
        return true;
    }
}
