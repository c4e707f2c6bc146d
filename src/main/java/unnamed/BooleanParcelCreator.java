package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // y is the end offset of this object. Fields are read until it is reached.
        int y = ParcelReader.validateObjectHeader(parcel);
        boolean m = false;
        while (parcel.dataPosition() < y) {
            int p = ParcelReader.readHeader(parcel);
            // Only field id 1 is read. Other ids are skipped, and a missing field leaves the value
            // false.
            if (ParcelReader.getFieldId(p) != 1) {
                ParcelReader.skipUnknownField(parcel, p);
            } else {
                m = ParcelReader.readBoolean(parcel, p);
            }
        }
        ParcelReader.ensureAtEnd(parcel, y);
        return new BooleanValueParcel(m);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BooleanValueParcel[i];
    }
}
