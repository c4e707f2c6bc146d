/*
 * Rebuilds a ParcelableRecord from a safe-parcel object. It reads the object header to find where
 * the object ends, then loops over the tagged fields, storing each by its field id, and finally
 * passes the six values to the constructor. Fields may arrive in any order, and a field never seen
 * keeps its default of null, false or 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ParcelableRecord as ParcelableRecord.writeToParcel writes it; unknown fields are skipped.
 */
public final class ParcelCreator implements Parcelable.Creator<ParcelableRecord> {

    @Override
    public ParcelableRecord createFromParcel(Parcel parcel) {
        // Returns the position where this object's data ends; the loop stops there even if the
        // parcel holds more.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelableFlags payload = null;
        boolean enabled = false;
        boolean visible = false;
        int[] firstIds = null;
        int count = 0;
        int[] secondIds = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    payload = SafeParcelReader.createParcelable(parcel, header, ParcelableFlags.CREATOR);
                    break;
                case 2:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    visible = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    firstIds = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 5:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    secondIds = SafeParcelReader.createIntArray(parcel, header);
                    break;
                default:
                    // Skipping an unknown field by the length in its header lets parcels that
                    // carry added fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if the loop read past the object's end, which means a field length did not match
        // the data.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableRecord(payload, enabled, visible, firstIds, count, secondIds);
    }

    @Override
    public ParcelableRecord[] newArray(int size) {
        return new ParcelableRecord[size];
    }
}
