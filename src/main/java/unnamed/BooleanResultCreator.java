/*
 * Rebuilds a UserVerificationMethodExtension from a SafeParcel-encoded Parcel. The reader walks
 * fields up to the object's end offset, keeps the boolean in field id 1 and skips every other
 * field, then checks that the parcel stopped exactly at that end.
 */
package unnamed;

import com.google.android.gms.fido.fido2.api.common.UserVerificationMethodExtension;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanResultCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new UserVerificationMethodExtension[size];
    }
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean value = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // If field 1 appears twice the last value wins; if it never appears the value
                // stays false.
                value = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserVerificationMethodExtension(value);
    }
}
