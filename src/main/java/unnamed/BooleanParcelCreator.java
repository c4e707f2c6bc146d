/*
 * Rebuilds a CredPropsOutputs from a SafeParcel-formatted Parcel by scanning its field headers for
 * field 1, a boolean, and creates typed arrays of it.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the end offset of this object. Fields are read until it is reached.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays false when field 1 is absent from the parcel.
        boolean value = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Unknown field ids are skipped rather than rejected, so parcels with extra fields
            // still read.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // If field 1 appears more than once, the last value read wins.
                value = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CredPropsOutputs(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CredPropsOutputs[size];
    }
}
