/*
 * Parcelable record of a flags payload, two booleans, two int arrays and a count, written in the
 * SafeParcel format. writeToParcel frames the fields in an object header under ids 1 to 6, and
 * CREATOR must read the same ids back. Getters return the stored arrays themselves.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRecord extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new ParcelCreator();

    public final ParcelableFlags payload;

    public final boolean enabled;

    public final boolean visible;

    public final int[] firstIds;

    public final int count;

    public final int[] secondIds;

    public ParcelableRecord(ParcelableFlags payload, boolean enabled, boolean visible, int[] firstIds, int count, int[] secondIds) {
        this.payload = payload;
        this.enabled = enabled;
        this.visible = visible;
        this.firstIds = firstIds;
        this.count = count;
        this.secondIds = secondIds;
    }

    public int getCount() {
        return count;
    }

    public int[] getFirstIds() {
        return firstIds;
    }

    public int[] getSecondIds() {
        return secondIds;
    }


    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVisible() {
        return visible;
    }

    public final ParcelableFlags getPayload() {
        return payload;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginPos = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false for the null flag makes a null payload or array skip its field instead of
        // writing a null marker, so the reader must handle absent ids 1, 4 and 6.
        SafeParcelWriter.writeParcelable(parcel, 1, payload, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 2, getEnabled());
        SafeParcelWriter.writeBoolean(parcel, 3, getVisible());
        SafeParcelWriter.writeIntArray(parcel, 4, getFirstIds(), false);
        SafeParcelWriter.writeInt(parcel, 5, getCount());
        SafeParcelWriter.writeIntArray(parcel, 6, getSecondIds(), false);
        // finishObjectHeader patches the total size into the header written at beginPos, so every
        // field write must come between these two calls.
        SafeParcelWriter.finishObjectHeader(parcel, beginPos);
    }
}
