/*
 * Parcelable creator that rebuilds a ParcelableBytes from a safe-parcel. It reads field headers
 * until the object's end offset, keeps fields 2, 3 and 4 as byte arrays and field 5 as a string
 * array, and skips any other field. A field that is absent stays null, and a repeated field keeps
 * its last value.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.Preconditions;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableBytesCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(android.os.Parcel parcel) {
        // validateObjectHeader returns the end position of this object's data, and the loop below
        // stops at that position.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] firstBytes = null;
        byte[] secondBytes = null;
        byte[] thirdBytes = null;
        String[] strings = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                firstBytes = SafeParcelReader.createByteArray(parcel, header);
            } else if (fieldId == 3) {
                secondBytes = SafeParcelReader.createByteArray(parcel, header);
            } else if (fieldId == 4) {
                thirdBytes = SafeParcelReader.createByteArray(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                strings = SafeParcelReader.createStringArray(parcel, header);
            }
        }
        // Preconditions that parsing stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableBytes(firstBytes, secondBytes, thirdBytes, strings);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the requested size filled with nulls, as Parcelable.Creator
        // requires.
        return new ParcelableBytes[size];
    }
}
