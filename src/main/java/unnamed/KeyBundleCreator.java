/*
 * Rebuilds a KeyBundle from a safe-parcel record. The header gives the record's end, fields are
 * then read by id up to that position, and the four values go to the constructor. Ids 1 to 4 must
 * match the ones the writer assigns; any other id is skipped, so records that carry extra fields
 * can still be read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a KeyBundle as KeyBundle.writeToParcel writes it; unknown fields are skipped.
 */
public final class KeyBundleCreator implements Parcelable.Creator<KeyBundle> {

    @Override
    public KeyBundle createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults for fields the record lacks: 0 for the timestamp and null for the
        // byte arrays.
        long timestamp = 0L;
        byte[] publicKey = null;
        byte[] salt = null;
        byte[] signature = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    publicKey = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 3:
                    salt = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    signature = SafeParcelReader.createByteArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the end the header gave, which catches field
        // lengths that disagree with the record size.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new KeyBundle(timestamp, publicKey, salt, signature);
    }

    @Override
    public KeyBundle[] newArray(int size) {
        return new KeyBundle[size];
    }
}
