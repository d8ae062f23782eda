/*
 * Rebuilds a zze object from a safe-parcel. It reads the object header for the end position and
 * loops over field headers until that end. Field 1 is an int, fields 3, 4 and 6 are strings, field
 * 7 is a nested zze and field 8 a list of Feature. Any other id, including 2 and 5, is skipped by
 * size. Absent fields stay at their defaults: 0 for the int and null for the rest.
 */
package location.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.location.zze;

import java.util.ArrayList;

import parcel.SafeParcelReader;

public final class LocationAvailabilityCreator
        implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String networkLocationStatus = null;
        String wifiStatus = null;
        String gpsStatus = null;
        ArrayList list = null;
        zze nested = null;
        int i = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                i = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 3) {
                gpsStatus = SafeParcelReader.createString(parcel, readHeader);
            } else if (fieldId == 4) {
                wifiStatus = SafeParcelReader.createString(parcel, readHeader);
            } else if (fieldId == 6) {
                networkLocationStatus = SafeParcelReader.createString(parcel, readHeader);
            } else if (fieldId == 7) {
                // The nested value is read with zze's own CREATOR, so this creator can recurse on
                // nested data.
                nested = (zze) SafeParcelReader.createParcelable(parcel, readHeader, zze.CREATOR);
            } else if (fieldId != 8) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                list = SafeParcelReader.createTypedList(parcel, readHeader, Feature.CREATOR);
            }
        }
        // Confirms reading ended exactly at the object's boundary.
        SafeParcelReader.finishHeader(parcel, validateObjectHeader);
        // The argument order is not field-id order: the field 8 list comes before the field 7
        // nested object.
        return new zze(i, gpsStatus, wifiStatus, networkLocationStatus, list, nested);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zze[i];
    }
}
