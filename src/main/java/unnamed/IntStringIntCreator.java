/*
 * Rebuilds ParcelData2 objects from a safe-parcel Parcel. It reads field headers until the
 * object's end position, takes field 2 and field 4 as ints and field 3 as a string, and skips
 * every other field id.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntStringIntCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int parcelEnd = SafeParcelReader.validateObjectHeader(in);
        int intHolder = 0;
        String tag = null;
        int otherIntHolder = 0;
        // Fields may arrive in any order; absent fields keep 0, null and 0.
        while (in.dataPosition() < parcelEnd) {
            int fieldRef = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(fieldRef)) {
                case 2:
                    intHolder = SafeParcelReader.readInt(in, fieldRef);
                    break;
                case 3:
                    tag = SafeParcelReader.createString(in, fieldRef);
                    break;
                case 4:
                    otherIntHolder = SafeParcelReader.readInt(in, fieldRef);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, fieldRef);
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(in, parcelEnd);
        return new ParcelData2(intHolder, tag, otherIntHolder);
    }

    @Override
    public final Object[] newArray(int size) {
        // Array factory the Parcelable framework uses for typed arrays; every slot starts null.
        return new ParcelData2[size];
    }
}
