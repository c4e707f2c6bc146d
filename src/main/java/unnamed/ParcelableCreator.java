/*
 * Rebuilds a StringTriple from a safe-parcel object by reading tagged string fields up to the
 * object's end and passing them to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a StringTriple as StringTriple.writeToParcel writes it: field 2 is the constructor's first argument, 3 its second, 4 its third.
 */
public final class ParcelableCreator implements Parcelable.Creator<StringTriple> {

    @Override
    public StringTriple createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // The local names do not follow the field order: field 2 lands in second, 3 in third and 4
        // in first, and the constructor receives them as second, third, first.
        String second = null;
        String third = null;
        String first = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    second = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    third = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    first = SafeParcelReader.createString(parcel, header);
                    break;
                // Ids other than 2, 3 and 4 are skipped by their length, and a string whose field
                // never appears stays null.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the reads ran past the end given by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringTriple(second, third, first);
    }

    @Override
    public StringTriple[] newArray(int size) {
        return new StringTriple[size];
    }
}
