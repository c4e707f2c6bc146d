/*
 * Rebuilds a UvmEntries object from a safe-parcel. The object header gives the end offset, and
 * field headers are then read in turn until that offset. Field 1 appends its UvmEntry items into a
 * single list, and any other field id is skipped. The list is passed to the UvmEntries
 * constructor, and it stays empty when field 1 is absent.
 */
package unnamed;

import com.google.android.gms.fido.fido2.api.common.UvmEntry;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads UvmEntries as UvmEntries.writeToParcel writes them; unknown fields are skipped.
 */
public final class UvmEntriesCreator implements Parcelable.Creator<UvmEntries> {

    @Override
    public UvmEntries createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        java.util.ArrayList entries = new java.util.ArrayList();
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    SafeParcelReader.readList(parcel, header, entries, UvmEntry.class.getClassLoader());
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that the reads stopped exactly at the end offset taken from the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UvmEntries(entries);
    }

    @Override
    public UvmEntries[] newArray(int size) {
        return new UvmEntries[size];
    }
}
