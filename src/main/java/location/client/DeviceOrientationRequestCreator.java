/*
 * Rebuilds a zzh object from a safe-parcel. createFromParcel reads the object header to learn
 * where the object's bytes end. It then reads field headers one at a time until that end, choosing
 * what to read by field id. Finally it builds zzh from whatever was found. Field 1 is a
 * DeviceOrientationRequest, field 2 a ClientIdentity list and field 3 a string tag.
 */
package location.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.internal.location.zzh;
import com.google.android.gms.location.DeviceOrientationRequest;

import java.util.List;

import parcel.SafeParcelReader;

public final class DeviceOrientationRequestCreator
        implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these static defaults from zzh, and the tag stays
        // null.
        DeviceOrientationRequest request = zzh.C;
        List<ClientIdentity> clients = zzh.B;
        String tag = null;
        // validateObjectHeader returned the end position, so the loop stops at this object's
        // boundary even when more data follows in the parcel.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                request = (DeviceOrientationRequest) SafeParcelReader.createParcelable(parcel, readHeader, DeviceOrientationRequest.CREATOR);
            } else if (fieldId == 2) {
                clients = SafeParcelReader.createTypedList(parcel, readHeader, ClientIdentity.CREATOR);
            } else if (fieldId != 3) {
                // Ids other than 1, 2 and 3 are skipped by their header's size, so a parcel
                // written with extra fields still reads.
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                tag = SafeParcelReader.createString(parcel, readHeader);
            }
        }
        // Checks that reading stopped exactly at the object's end before the result is built.
        SafeParcelReader.finishHeader(parcel, validateObjectHeader);
        return new zzh(request, clients, tag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzh[i];
    }
}
