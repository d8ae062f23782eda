/*
 * Rebuilds a zzj object from a safe-parcel. It reads field headers until the end given by the
 * object header. Field 1 is an int, field 2 a nested zzh and fields 3 and 4 binders; other ids are
 * skipped by size. When the parcel is fully read, it checks the boundary and builds zzj in
 * field-id order.
 */
package location.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzh;
import com.google.android.gms.internal.location.zzj;

import parcel.SafeParcelReader;

public final class LocationRequestInternalCreator
        implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // The int defaults to 1, not 0, when field 1 is absent; the binders and the zzh default to
        // null.
        int i = 1;
        IBinder iBinder = null;
        zzh orientationRequest = null;
        IBinder iBinder2 = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                i = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 2) {
                // The nested object is read with zzh.CREATOR, which is the parser in
                // DeviceOrientationRequestCreator if that is what zzh registers.
                orientationRequest = (zzh) SafeParcelReader.createParcelable(parcel, readHeader, zzh.CREATOR);
            } else if (fieldId == 3) {
                iBinder = SafeParcelReader.readIBinder(parcel, readHeader);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                iBinder2 = SafeParcelReader.readIBinder(parcel, readHeader);
            }
        }
        SafeParcelReader.finishHeader(parcel, validateObjectHeader);
        return new zzj(i, orientationRequest, iBinder, iBinder2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzj[i];
    }
}
