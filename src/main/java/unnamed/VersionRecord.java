package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionRecord extends w1 {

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
        // Each value is tagged with a field id from 1 to 9. VersionRecordCreator must match these
        // ids, so renumbering or reusing one breaks decoding.
        int start = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeInt(out, 1, this.majorVersion);
        ParcelWriter.writeInt(out, 2, this.minorVersion);
        ParcelWriter.writeInt(out, 3, this.patchVersion);
        ParcelWriter.writeLong(out, 4, this.startTime);
        ParcelWriter.writeLong(out, 5, this.endTime);
        ParcelWriter.writeString(out, 6, this.label, false);
        ParcelWriter.writeString(out, 7, this.description, false);
        ParcelWriter.writeInt(out, 8, this.count);
        ParcelWriter.writeInt(out, 9, this.flags);
        // Takes the position returned by beginObjectHeader, so the two calls must stay paired
        // around all the writes.
        ParcelWriter.finishObjectHeader(out, start);
    }

}
