package unnamed;

import android.os.Parcel;

import com.google.android.gms.fido.fido2.api.common.ErrorCode;

final public class ParcelledCreator
implements android.os.Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads one int and maps it to an ErrorCode. An unknown value fails with
        // IllegalArgumentException.
        int code = parcel.readInt();
        try {
            return ErrorCode.toErrorCode(code);
        }
        catch (ErrorCode.UnsupportedErrorCodeException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed as ErrorCode[] so that callers can cast the result.
        return new ErrorCode[size];
    }
}
