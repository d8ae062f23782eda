/*
 * Rebuilds a zzek from a tagged parcel holding a string, a long, a short, two doubles, a float and
 * three ints under field ids 1 to 9. Unknown ids are skipped.
 */
package location.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzek;

import safeparcel.ParcelUtil;

public final class LocationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelUtil.beginObjectHeader(parcel);
        long j = 0;
        double d = 0.0d;
        double d2 = 0.0d;
        int i = 0;
        int i2 = 0;
        float f = 0.0f;
        // Field 9 defaults to -1 when absent; every other number defaults to zero and the string
        // to null.
        int i3 = -1;
        String str = null;
        short s = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelUtil.readHeader(parcel);
            switch (ParcelUtil.getFieldId(readHeader)) {
                case 1:
                    str = ParcelUtil.readString(parcel, readHeader);
                    break;
                case 2:
                    j = ParcelUtil.readLong(parcel, readHeader);
                    break;
                case 3:
                    s = ParcelUtil.readShort(parcel, readHeader);
                    break;
                case 4:
                    d = ParcelUtil.readDouble(parcel, readHeader);
                    break;
                case 5:
                    d2 = ParcelUtil.readDouble(parcel, readHeader);
                    break;
                case 6:
                    f = ParcelUtil.readFloat(parcel, readHeader);
                    break;
                case 7:
                    i = ParcelUtil.readInt(parcel, readHeader);
                    break;
                case 8:
                    i2 = ParcelUtil.readInt(parcel, readHeader);
                    break;
                case 9:
                    i3 = ParcelUtil.readInt(parcel, readHeader);
                    break;
                default:
                    ParcelUtil.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelUtil.finishObjectHeader(parcel, validateObjectHeader);
        // The constructor order is not the field-id order: the string (1), the int from 7, the
        // short (3), the doubles (4, 5), the float (6), the long (2), then the ints from 8 and 9.
        // For example, a parcel holding only field 7 = 5 yields (null, 5, 0, 0.0, 0.0, 0.0f, 0, 0,
        // -1).
        return new zzek(str, i, s, d, d2, f, j, i2, i3);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzek[i];
    }
}
