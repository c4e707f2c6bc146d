/*
 * Rebuilds a FIDO ErrorCode from one int read from a Parcel, turning an unrecognized code into a
 * RuntimeException that wraps the original exception.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.ErrorCode;

public final class ResultCodeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int readInt = parcel.readInt();
        try {
            return ErrorCode.toErrorCode(readInt);
        } catch (ErrorCode.UnsupportedErrorCodeException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return new ErrorCode[size];
    }
}
