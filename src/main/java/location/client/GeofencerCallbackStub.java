/*
 * Receiving side of GeofencerCallback: dispatchTransaction maps transaction codes 1, 2 and 3 to
 * the add, remove-by-ids and remove-by-intent callbacks. Each payload is decoded in the order the
 * sender wrote it.
 */
package location.client;

import android.app.PendingIntent;
import android.os.Parcel;

public abstract class GeofencerCallbackStub extends BinderStub implements GeofencerCallback {
    public GeofencerCallbackStub() {
        super("com.google.android.gms.location.internal.IGeofencerCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i == 1) {
            // The int is read before the string array, so swapping the reads would misread the
            // payload. createStringArray returns null when the sender wrote a null array.
            int readInt = parcel.readInt();
            String[] createStringArray = parcel.createStringArray();
            OrdersSource.checkNoMoreData(parcel);
            onAddGeofencesResult(readInt, createStringArray);
        } else if (i == 2) {
            int readInt2 = parcel.readInt();
            String[] createStringArray2 = parcel.createStringArray();
            OrdersSource.checkNoMoreData(parcel);
            onRemoveGeofencesByRequestIdsResult(readInt2, createStringArray2);
        } else if (i != 3) {
            return false;
        } else {
            int readInt3 = parcel.readInt();
            PendingIntent pendingIntent = (PendingIntent) OrdersSource.readParcelable(parcel, PendingIntent.CREATOR);
            OrdersSource.checkNoMoreData(parcel);
            onRemoveGeofencesByPendingIntentResult(readInt3, pendingIntent);
        }
        return true;
    }
}
