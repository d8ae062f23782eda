/*
 * Rebuilds a zzem from a tagged parcel: field 1 is a list, field 2 a PendingIntent and field 3 a
 * string. Any other id is skipped, so field order on the wire does not matter.
 */
package location.client;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzem;

import java.util.ArrayList;

import safeparcel.ParcelUtil;

public final class GeofenceRemovalRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelUtil.beginObjectHeader(parcel);
        ArrayList arrayList = null;
        PendingIntent pendingIntent = null;
        // The list and the intent stay null when absent, but the string starts non-null, so a
        // parcel without field 3 still yields a non-null string.
        String str = "";
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(readHeader);
            if (fieldId == 1) {
                arrayList = ParcelUtil.readList(parcel, readHeader);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    ParcelUtil.skipUnknownField(parcel, readHeader);
                } else {
                    str = ParcelUtil.readString(parcel, readHeader);
                }
            } else {
                pendingIntent = (PendingIntent) ParcelUtil.readParcelable(parcel, readHeader, PendingIntent.CREATOR);
            }
        }
        ParcelUtil.finishObjectHeader(parcel, validateObjectHeader);
        return new zzem(arrayList, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzem[i];
    }
}
