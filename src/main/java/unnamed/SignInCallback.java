package unnamed;

import android.os.IInterface;

/**
 * The binder the sign-in service answers a request on.
 */
public interface SignInCallback extends IInterface {
}
