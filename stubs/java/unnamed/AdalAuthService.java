/*
 * Stands in for Azure AD sign-in through ADAL (the ADAL library's token requests and the Azure AD service behind
 * them, which can't be had here). Every request is answered as ADAL answers when it holds no token for the user
 * and may not prompt: with an AuthenticationException and no result, so no token passes.
 */
package unnamed;

import android.content.Context;

import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationException;

public class AdalAuthService {
    public static volatile AdalAuthService instance;

    public final Context context;

    public AdalAuthService(Context context) {
        this.context = context;
    }

    public static synchronized AdalAuthService getInstance(Context context) {
        if (instance == null) {
            instance = new AdalAuthService(context.getApplicationContext());
        }
        return instance;
    }

    public AdalAuthResult acquireToken(String resource, String clientId, String authority, boolean interactive,
            String loginHint, String extraQueryParameters, boolean useBroker, byte[] clientCertificate,
            Boolean allowUntrusted, String userAgent) {
        return new AdalAuthResult(null, new AuthenticationException(ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
                "No token for " + loginHint + " at " + authority));
    }
}
