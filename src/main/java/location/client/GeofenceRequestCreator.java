/*
 * Rebuilds a zzei from a tagged parcel, reading an int, a nested zzeg, three binders, a
 * PendingIntent and a string by field id. Field 7 and any unknown id are skipped.
 */
package location.client;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzeg;
import com.google.android.gms.internal.location.zzei;

import safeparcel.ParcelUtil;

public final class GeofenceRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelUtil.beginObjectHeader(parcel);
        // The int defaults to 1, not 0, when field 1 is absent; every other value defaults to
        // null.
        int i = 1;
        String str = null;
        zzeg internalRequest = null;
        IBinder iBinder = null;
        IBinder iBinder2 = null;
        PendingIntent pendingIntent = null;
        IBinder iBinder3 = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelUtil.readHeader(parcel);
            switch (ParcelUtil.getFieldId(readHeader)) {
                case 1:
                    i = ParcelUtil.readInt(parcel, readHeader);
                    break;
                case 2:
                    internalRequest = (zzeg) ParcelUtil.readParcelable(parcel, readHeader, zzeg.CREATOR);
                    break;
                case 3:
                    iBinder = ParcelUtil.readBinder(parcel, readHeader);
                    break;
                case 4:
                    pendingIntent = (PendingIntent) ParcelUtil.readParcelable(parcel, readHeader, PendingIntent.CREATOR);
                    break;
                case 5:
                    iBinder2 = ParcelUtil.readBinder(parcel, readHeader);
                    break;
                case 6:
                    iBinder3 = ParcelUtil.readBinder(parcel, readHeader);
                    break;
                case 8:
                    str = ParcelUtil.readString(parcel, readHeader);
                    break;
                default:
                    ParcelUtil.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelUtil.finishObjectHeader(parcel, validateObjectHeader);
        // The constructor order differs from the field ids: after the int and the zzeg it takes
        // field 3's binder, field 5's binder, field 4's intent, field 6's binder and then the
        // string. For example, a parcel holding only fields 4 and 5 yields the arguments (1, null,
        // null, binder5, intent, null, null).
        return new zzei(i, internalRequest, iBinder, iBinder2, pendingIntent, iBinder3, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzei[i];
    }
}
