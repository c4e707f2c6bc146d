package unnamed;

import android.os.Parcel;

final public class ParcelledCreator
implements android.os.Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads one int and maps it to a Parcelled. An unknown value fails with
        // IllegalArgumentException.
        int n = parcel.readInt();
        try {
            Object object = Parcelled.fromValue(n);
            return object;
        }
        catch (Parcelled.InvalidValueException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    @Override
    public final Object[] newArray(int n) {
        // Typed as Parcelled[] so that callers can cast the result.
        return new Parcelled[n];
    }
}
