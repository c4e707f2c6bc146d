package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // y is the end offset of this object. Fields are read until it is reached.
        int y = SafeParcelReader.validateObjectHeader(parcel);
        boolean m = false;
        while (parcel.dataPosition() < y) {
            int p = SafeParcelReader.readHeader(parcel);
            // Only field id 1 is read. Other ids are skipped, and a missing field leaves the value
            // false.
            if (SafeParcelReader.getFieldId(p) != 1) {
                SafeParcelReader.skipUnknownField(parcel, p);
            } else {
                m = SafeParcelReader.readBoolean(parcel, p);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, y);
        return new CredPropsOutputs(m);
    }

    @Override
    public final Object[] newArray(int i) {
        return new CredPropsOutputs[i];
    }
}
