package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntStringIntCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        // Fields may arrive in any order. Unknown ids are skipped and absent ones stay 0 or null,
        // so reading stops only at the recorded end position.
        int parcelEnd = ParcelReader.readEndPosition(in);
        int intHolder = 0;
        String tag = null;
        int otherIntHolder = 0;
        while (in.dataPosition() < parcelEnd) {
            int fieldRef = ParcelReader.readFieldHeader(in);
            switch (ParcelReader.getFieldId(fieldRef)) {
                case 2:
                    intHolder = ParcelReader.readInt(in, fieldRef);
                    break;
                case 3:
                    tag = ParcelReader.readString(in, fieldRef);
                    break;
                case 4:
                    otherIntHolder = ParcelReader.readInt(in, fieldRef);
                    break;
                default:
                    ParcelReader.skipField(in, fieldRef);
            }
        }
        ParcelReader.checkEnd(in, parcelEnd);
        // Ids 2, 3 and 4 map to the first, second and third constructor arguments.
        return new ParcelData2(intHolder, tag, otherIntHolder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelData2[size];
    }
}
