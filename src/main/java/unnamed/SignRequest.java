package unnamed;

import android.os.Parcelable;

/**
 * The options of a FIDO2 sign request sent to the FIDO2 service.
 */
public interface SignRequest extends Parcelable {
}
