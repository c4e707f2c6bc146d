/*
 * Immutable layout type, two flags, width and height, sent through a Parcel in the SafeParcelable
 * format. writeToParcel writes each value under a numbered field id inside an object header.
 * CREATOR, set in the static block, is the factory the platform uses to read instances back.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableFlags extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableFlags> CREATOR;
    public final int layoutType;
    public final boolean enabled;
    public final boolean visible;
    public final int width;
    public final int height;

    public ParcelableFlags(final int layoutType, final boolean enabled, final boolean visible, final int width, final int height) {
        this.layoutType = layoutType;
        this.enabled = enabled;
        this.visible = visible;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getLayoutType() {
        return this.layoutType;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The position returned by beginObjectHeader goes to finishObjectHeader after the last
        // field, so that the object's total size gets recorded.
        final int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids 1 to 5 are how each field is identified on reading, so they must match the reading
        // side.
        SafeParcelWriter.writeInt(parcel, 1, this.getLayoutType());
        SafeParcelWriter.writeBoolean(parcel, 2, this.isEnabled());
        SafeParcelWriter.writeBoolean(parcel, 3, this.isVisible());
        SafeParcelWriter.writeInt(parcel, 4, this.getWidth());
        SafeParcelWriter.writeInt(parcel, 5, this.getHeight());
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    static {
        CREATOR = (Parcelable.Creator) new FlagsParcelCreator();
    }
}
