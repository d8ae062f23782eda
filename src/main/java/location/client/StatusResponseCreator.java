/*
 * Rebuilds a zzl from a tagged parcel whose only recognised field, id 1, holds a Status; every
 * other id is skipped.
 */
package location.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzl;

import safeparcel.ParcelUtil;

public final class StatusResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelUtil.beginObjectHeader(parcel);
        // If field 1 is absent, the zzl is built with a null Status.
        Status status = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(readHeader);
            if (fieldId != 1) {
                ParcelUtil.skipUnknownField(parcel, readHeader);
            } else {
                // When field 1 appears more than once, the last value read wins.
                status = (Status) ParcelUtil.readParcelable(parcel, readHeader, Status.CREATOR);
            }
        }
        ParcelUtil.finishObjectHeader(parcel, validateObjectHeader);
        return new zzl(status);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzl[i];
    }
}
