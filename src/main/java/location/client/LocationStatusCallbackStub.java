/*
 * Receiving side of LocationStatusCallback: transaction code 1 is decoded into a Status and a
 * Location and forwarded to onLocationStatus. Any other code returns false.
 */
package location.client;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends BinderStub implements LocationStatusCallback {
    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        Status status = (Status) OrdersSource.readParcelable(parcel, Status.CREATOR);
        // The Location is read after the Status, so the sender must write them in that order.
        Location location = (Location) OrdersSource.readParcelable(parcel, Location.CREATOR);
        OrdersSource.checkNoMoreData(parcel);
        onLocationStatus(status, location);
        return true;
    }
}
