package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads fields until end is reached. Fields not present keep the defaults below.
        int end = ParcelReader.readObjectHeader(parcel);

        // Missing ints default to 0 and missing booleans to false.
        int enabledFlagNames = 0, containerVirtualPlatform = 0, serial = 0;
        boolean enabledFlagNumbers = false, containerVersions = false;

        while(parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // Field ids 1 to 5 must match the writer's numbering. The constructor takes them in a
            // different order from the ids: 1, 2, 3, 4, 5.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    enabledFlagNames = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    enabledFlagNumbers = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    containerVersions = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    containerVirtualPlatform = ParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    serial = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped so newer writers stay readable.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        ParcelReader.finishObjectHeader(parcel, end);

        return new ParcelableFlags(enabledFlagNames, enabledFlagNumbers, containerVersions, containerVirtualPlatform, serial);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableFlags[size];
    }
}
