/*
 * Rebuilds a zzeg from a tagged parcel. Field 1 is a nested LocationRequest, 5 a list of
 * ClientIdentity, 8, 9, 11 and 12 are booleans, 13 a string and 14 a long; other ids are skipped.
 * The nested if-chain tests the ids mostly by inequality, yet each value still lands in the branch
 * for its own id.
 */
package location.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.internal.location.zzeg;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

import safeparcel.ParcelUtil;

public final class LocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelUtil.beginObjectHeader(parcel);
        LocationRequest locationRequest = null;
        ArrayList arrayList = null;
        // The long defaults to Long.MAX_VALUE when field 14 is absent; the booleans default to
        // false and the rest to null.
        long j = Long.MAX_VALUE;
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        boolean z4 = false;
        String str = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(readHeader);
            // Example: field id 11 passes the != 1, != 5 and != 8 tests, fails the == 9 test, then
            // fails the != 11 test and lands in the else branch that sets z4.
            if (fieldId != 1) {
                if (fieldId != 5) {
                    if (fieldId != 8) {
                        if (fieldId == 9) {
                            z = ParcelUtil.readBoolean(parcel, readHeader);
                        } else if (fieldId != 11) {
                            if (fieldId == 12) {
                                z2 = ParcelUtil.readBoolean(parcel, readHeader);
                            } else if (fieldId == 13) {
                                str = ParcelUtil.readString(parcel, readHeader);
                            } else if (fieldId != 14) {
                                ParcelUtil.skipUnknownField(parcel, readHeader);
                            } else {
                                j = ParcelUtil.readLong(parcel, readHeader);
                            }
                        } else {
                            z4 = ParcelUtil.readBoolean(parcel, readHeader);
                        }
                    } else {
                        z3 = ParcelUtil.readBoolean(parcel, readHeader);
                    }
                } else {
                    arrayList = ParcelUtil.readTypedList(parcel, readHeader, ClientIdentity.CREATOR);
                }
            } else {
                locationRequest = (LocationRequest) ParcelUtil.readParcelable(parcel, readHeader, LocationRequest.CREATOR);
            }
        }
        ParcelUtil.finishObjectHeader(parcel, validateObjectHeader);
        // The booleans are passed in field-id order (8, 9, 11, 12) regardless of the variable
        // names, that is z3, z, z4, z2.
        return new zzeg(locationRequest, arrayList, z3, z, z4, z2, str, j);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzeg[i];
    }
}
