package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/** A parcel containing a {@link PendingIntent}. */
public final class PendingIntentParcel extends AbstractSafeParcelable2 {

  public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new PendingIntentParcelCreator();

  public final PendingIntent pendingIntent;

  public PendingIntentParcel(PendingIntent pendingIntent) {
    this.pendingIntent = Checks.requireNonNull(pendingIntent);
  }

  /** Returns the wrapped {@link PendingIntent}. */
  public PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The single field is written as id 1 between opening and finishing the object header, so a
    // reader must look for the same id.
    int start = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeParcelable(dest, 1, getPendingIntent(), flags, false);
    ParcelWriter.finishObjectHeader(dest, start);
  }
}
