/*
 * Rebuilds a ParcelableFlags from a safe-parcel. It reads the object header to get the end offset,
 * then reads tagged fields by id until that offset, skipping ids it does not know. Finally it
 * checks that reading stopped exactly at the end before building the object.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        // A field missing from the parcel keeps its default of 0 or false, so the object is still
        // built.
        int enabledFlagNames = 0, containerVirtualPlatform = 0, serial = 0;
        boolean enabledFlagNumbers = false, containerVersions = false;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    enabledFlagNames = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    enabledFlagNumbers = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    containerVersions = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    containerVirtualPlatform = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    serial = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skipping by the header's recorded size keeps the position lined up for the
                    // next field rather than failing on ids other than 1 to 5.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);

        // Constructor arguments follow field ids 1 to 5 in order.
        return new ParcelableFlags(enabledFlagNames, enabledFlagNumbers, containerVersions, containerVirtualPlatform, serial);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableFlags[size];
    }
}
