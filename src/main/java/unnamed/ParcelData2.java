/*
 * Carries two ints and a string as a safe parcel, which is read back through IntStringIntCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Two numbers and a tag, written with field ids 2, 3 and 4.
 */
public class ParcelData2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelData2> CREATOR = new IntStringIntCreator();

    public final int first;
    public final String tag;
    public final int second;

    public ParcelData2(int first, String tag, int second) {
        this.first = first;
        this.tag = tag;
        this.second = second;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // finishObjectHeader fills in the length of this header, so every field write must come
        // between these two calls.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 2, first);
        // With false, a null tag is left out of the parcel instead of being written as a null
        // field.
        SafeParcelWriter.writeString(out, 3, tag, false);
        SafeParcelWriter.writeInt(out, 4, second);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
