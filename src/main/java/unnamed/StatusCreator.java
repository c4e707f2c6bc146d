/*
 * Parcelable creator that rebuilds a Status from a safe-parcel. It validates the object header to
 * find the end position, reads field-tagged entries until it gets there, and builds the Status
 * from the code, message and pending intent.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        PendingIntent pendingIntent = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these defaults: 0 for both codes and null for the
        // message and intent.
        int subCode = 0;
        String message = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    code = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    subCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    message = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown field ids are skipped, so parcels that carry extra fields still
                    // parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading stopped somewhere other than the end given in the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Status(code, message, pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
