package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around a non-null PendingIntent. Equality and hash code depend only on that
 * intent.
 */
public class PendingIntentParcelable extends AbstractSafeParcelable2 {
    public static final Parcelable.Creator<PendingIntentParcelable> CREATOR = new PendingIntentCreator();
    public final PendingIntent pendingIntent;

    public PendingIntentParcelable(PendingIntent pendingIntent) {
        this.pendingIntent = Checks.checkNotNull(pendingIntent);
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PendingIntentParcelable)) {
            return false;
        }
        PendingIntentParcelable other = (PendingIntentParcelable) obj;
        return Equality.equal(pendingIntent, other.pendingIntent);
    }

    @Override
    public int hashCode() {
        return Equality.hash(pendingIntent);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = ParcelWriter.beginHeader(out);
        // The intent is written as field 1, and the reading side must look it up under the same
        // field ID.
        ParcelWriter.writeParcelable(out, 1, getPendingIntent(), flags, false);
        ParcelWriter.finishHeader(out, header);
    }
}
