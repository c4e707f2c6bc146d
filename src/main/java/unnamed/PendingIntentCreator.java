/*
 * Rebuilds the object from a safe-parcel layout. The object header gives the end position, and
 * each field header then names a field id: id 1 is read as the PendingIntent, and any other id is
 * skipped. If field 1 is absent, the result holds a null PendingIntent.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a PendingIntentParcelable as PendingIntentParcelable.writeToParcel writes it; unknown fields are skipped.
 */
public final class PendingIntentCreator implements Parcelable.Creator<PendingIntentParcelable> {

    @Override
    public PendingIntentParcelable createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails the read when the fields did not end exactly at the end position the header gave.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PendingIntentParcelable(pendingIntent);
    }

    @Override
    public PendingIntentParcelable[] newArray(int size) {
        return new PendingIntentParcelable[size];
    }
}
