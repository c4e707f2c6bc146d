/*
 * Rebuilds a CredentialParcel from a safe-parcel stream. The object header gives the end position,
 * then each field header is read and dispatched by its id, and a final check makes sure reading
 * stopped at the end. Fields 2 to 5 fill the payload, account name, kind and token, and any absent
 * field stays null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a CredentialParcel as CredentialParcel.writeToParcel writes it; unknown fields are skipped.
 */
public final class CredentialParcelCreator implements Parcelable.Creator<CredentialParcel> {

    @Override
    public CredentialParcel createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] payload = null;
        String accountName = null;
        String kind = null;
        String token = null;
        // Reading runs until the object's end, so fields may come in any order; a repeated id
        // overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    payload = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 3:
                    accountName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    kind = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    token = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // The read fails unless the position is exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CredentialParcel(payload, accountName, kind, token);
    }

    @Override
    public CredentialParcel[] newArray(int size) {
        return new CredentialParcel[size];
    }
}
