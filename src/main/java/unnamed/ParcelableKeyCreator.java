/*
 * Rebuilds a ParcelableKey from a safe-parcel object. Field 1 is a SignInPassword read through its
 * own CREATOR, field 2 a string tag and field 3 an int priority, and the three may appear in any
 * order.
 */
package unnamed;

import com.google.android.gms.auth.api.identity.SignInPassword;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ParcelableKey as ParcelableKey.writeToParcel writes it; unknown fields are skipped.
 */
public final class ParcelableKeyCreator implements Parcelable.Creator<ParcelableKey> {

    @Override
    public ParcelableKey createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults for fields absent from the parcel: null for the nested object and
        // the tag, 0 for priority.
        SignInPassword identifier = null;
        String tag = null;
        int priority = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // The nested object takes up this field's length, and reading continues after
                    // it.
                    identifier = SafeParcelReader.createParcelable(parcel, header, SignInPassword.CREATOR);
                    break;
                case 2:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    priority = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the reads ran past the end given by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableKey(identifier, tag, priority);
    }

    @Override
    public ParcelableKey[] newArray(int size) {
        return new ParcelableKey[size];
    }
}
