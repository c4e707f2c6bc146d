package unnamed;

import android.os.Parcelable;

/**
 * A request sent to the sign-in service.
 */
public interface SignInRequest extends Parcelable {
}
