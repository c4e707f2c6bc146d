/*
 * Rebuilds a VersionRecord from a safe-parcel by reading field headers until the end offset given
 * by the object header. Fields 1 to 9 fill three version ints, two longs, two strings and two more
 * ints, and unknown ids are skipped. All nine values then go to the constructor in field-id order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a VersionRecord as VersionRecord.writeToParcel writes it; unknown fields are skipped.
 */
public final class VersionRecordCreator implements Parcelable.Creator<VersionRecord> {

    @Override
    public VersionRecord createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults (0, 0L, null) stand for any field the parcel does not contain.
        int majorVersion = 0;
        int minorVersion = 0;
        int patchVersion = 0;
        long startTime = 0L;
        long endTime = 0L;
        String label = null;
        String description = null;
        int count = 0;
        int flags = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // If an id appears twice, the later value overwrites the earlier one.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    majorVersion = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    minorVersion = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    patchVersion = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    startTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    endTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    description = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    flags = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skipping moves the read position past the unknown field's body, so parcels
                    // carrying extra ids still read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that the loop stopped exactly at the end offset from the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow the constructor's parameter order. Swapping two of the int or long
        // values would still compile but store them in the wrong fields.
        return new VersionRecord(majorVersion, minorVersion, patchVersion, startTime, endTime, label, description, count, flags);
    }

    @Override
    public VersionRecord[] newArray(int size) {
        return new VersionRecord[size];
    }
}
