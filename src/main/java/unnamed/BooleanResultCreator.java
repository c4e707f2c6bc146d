package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanResultCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new BooleanResult[i];
    }
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean m = false;
        int y = ParcelReader.readObjectEnd(parcel);
        while (parcel.dataPosition() < y) {
            int p = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(p) != 1) {
                ParcelReader.skipField(parcel, p);
            } else {
                m = ParcelReader.readBoolean(parcel, p);
            }
        }
        ParcelReader.ensureAtEnd(parcel, y);
        return new BooleanResult(m);
    }
}
