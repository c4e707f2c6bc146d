/*
 * Wraps a PendingIntent so it can be sent as a safe parcelable. The constructor rejects null, so
 * pendingIntent is never null after construction. Equality and hashing go through the wrapped
 * intent.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around a non-null PendingIntent. Objects and hash code depend only on that
 * intent.
 */
public class PendingIntentParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PendingIntentParcelable> CREATOR = new PendingIntentCreator();
    public final PendingIntent pendingIntent;

    public PendingIntentParcelable(PendingIntent pendingIntent) {
        // checkNotNull throws on null, so a wrapper never holds a null intent.
        this.pendingIntent = Preconditions.checkNotNull(pendingIntent);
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
        // Two wrappers are equal exactly when their wrapped intents are equal.
        return Objects.equal(pendingIntent, other.pendingIntent);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pendingIntent);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The intent is written as field 1 between an object header begun here and finished after
        // it.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeParcelable(out, 1, getPendingIntent(), flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
