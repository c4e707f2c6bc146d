/*
 * Wraps a non-null PendingIntent so it can be sent as a SafeParcelable. It is written as field 1
 * inside an object header, and CREATOR rebuilds it from a Parcel.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/** A parcel containing a {@link PendingIntent}. */
public final class PendingIntentParcel extends AbstractSafeParcelable {

  public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new PendingIntentParcelCreator();

  public final PendingIntent pendingIntent;

  public PendingIntentParcel(PendingIntent pendingIntent) {
    // Null is rejected here, so getPendingIntent never returns null.
    this.pendingIntent = Preconditions.checkNotNull(pendingIntent);
  }

  /** Returns the wrapped {@link PendingIntent}. */
  public PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeParcelable(dest, 1, getPendingIntent(), flags, false);
    // Uses the start offset from beginObjectHeader to record how many bytes the object occupies.
    SafeParcelWriter.finishObjectHeader(dest, start);
  }
}
