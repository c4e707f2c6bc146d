/*
 * Authentication failure raised when the user cancels; it always carries
 * ADALError.AUTH_FAILED_CANCELLED with the given message.
 */
package unnamed;

import com.microsoft.aad.adal.ADALError;

public class AuthCancelledException extends AuthException {
    final static long serialVersionUID = 1L;

    public AuthCancelledException(String message) {
        super(ADALError.AUTH_FAILED_CANCELLED, message);
    }
}
