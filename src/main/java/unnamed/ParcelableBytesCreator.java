package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableBytesCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(android.os.Parcel parcel) {
        // end is the position where this object's data stops. Fields are read until it is reached.
        int end = ParcelReader.validateObjectHeader(parcel);
        byte[] firstBytes = null;
        byte[] secondBytes = null;
        byte[] thirdBytes = null;
        String[] strings = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // Field ids 2 to 4 are byte arrays and 5 is a string array. A field that is absent
            // stays null.
            if (fieldId == 2) {
                firstBytes = ParcelReader.createByteArray(parcel, header);
            } else if (fieldId == 3) {
                secondBytes = ParcelReader.createByteArray(parcel, header);
            } else if (fieldId == 4) {
                thirdBytes = ParcelReader.createByteArray(parcel, header);
            } else if (fieldId != 5) {
                // Unknown field ids are skipped instead of failing, so extra fields do not break
                // reading.
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                strings = ParcelReader.createStringArray(parcel, header);
            }
        }
        // Checks that parsing stopped exactly at the object's end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableBytes(firstBytes, secondBytes, thirdBytes, strings);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ParcelableBytes[i];
    }
}
