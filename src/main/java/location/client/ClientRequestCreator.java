/*
 * Rebuilds a zzee from a parcel in the field-tagged layout handled by ParcelUtil. Each field
 * carries a header with its id, so fields may arrive in any order, and ids this reader does not
 * know are skipped.
 */
package location.client;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzee;

import safeparcel.ParcelUtil;

public final class ClientRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the end offset of this object's data; the loop reads field headers
        // until the parcel position reaches it.
        int validateObjectHeader = ParcelUtil.beginObjectHeader(parcel);
        // When a field is absent its value stays at these defaults: zero for the int, null for
        // both binders, the intent and the string.
        int i = 0;
        IBinder iBinder = null;
        IBinder iBinder2 = null;
        PendingIntent pendingIntent = null;
        String str = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(readHeader);
            if (fieldId == 1) {
                i = ParcelUtil.readInt(parcel, readHeader);
            } else if (fieldId == 2) {
                iBinder = ParcelUtil.readBinder(parcel, readHeader);
            } else if (fieldId == 3) {
                iBinder2 = ParcelUtil.readBinder(parcel, readHeader);
            } else if (fieldId == 4) {
                pendingIntent = (PendingIntent) ParcelUtil.readParcelable(parcel, readHeader, PendingIntent.CREATOR);
            } else if (fieldId != 6) {
                ParcelUtil.skipUnknownField(parcel, readHeader);
            } else {
                str = ParcelUtil.readString(parcel, readHeader);
            }
        }
        ParcelUtil.finishObjectHeader(parcel, validateObjectHeader);
        return new zzee(i, iBinder, iBinder2, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzee[i];
    }
}
