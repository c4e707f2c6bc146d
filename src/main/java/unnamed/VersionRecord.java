/*
 * Immutable parcelable record of three version numbers, a start and end time, a label, a
 * description, a count and flags. writeToParcel emits them as SafeParcel fields 1 through 9 inside
 * one object header, and CREATOR reads them back, so field ids and types here must stay in step
 * with VersionRecordCreator.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionRecord extends AbstractSafeParcelable {

    public static final Parcelable.Creator<VersionRecord> CREATOR = new VersionRecordCreator();
    public final int majorVersion;
    public final int minorVersion;
    public final int patchVersion;
    public final long startTime;
    public final long endTime;
    public final String label;
    public final String description;
    public final int count;
    public final int flags;

    public VersionRecord(int majorVersion, int minorVersion, int patchVersion, long startTime, long endTime,
            String label, String description, int count, int flags) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
        this.description = description;
        this.count = count;
        this.flags = flags;
    }

    @Override
    public final void writeToParcel(Parcel out, int parcelableFlags) {
        // The returned start position is handed to finishObjectHeader, which records the object's
        // length, so every field write must sit between these two calls.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.majorVersion);
        SafeParcelWriter.writeInt(out, 2, this.minorVersion);
        SafeParcelWriter.writeInt(out, 3, this.patchVersion);
        SafeParcelWriter.writeLong(out, 4, this.startTime);
        SafeParcelWriter.writeLong(out, 5, this.endTime);
        // Passing false means a null label or description is left out of the parcel rather than
        // written as a null field, so the reader finds that field absent.
        SafeParcelWriter.writeString(out, 6, this.label, false);
        SafeParcelWriter.writeString(out, 7, this.description, false);
        SafeParcelWriter.writeInt(out, 8, this.count);
        SafeParcelWriter.writeInt(out, 9, this.flags);
        SafeParcelWriter.finishObjectHeader(out, start);
    }

}
