/*
 * Answers the rights-management token request by reading the resource and user id from the
 * parameter map. It then acquires an access token through the MSAL service when useMsal is set, or
 * the ADAL service otherwise. Each outcome is reported through the completion callback: onSuccess
 * with the token, onCancel when the library reports user cancellation, and onFailure for the other
 * results. Any exception during acquisition is logged and also becomes onFailure. The constructor
 * sets every field, and the fields are used unevenly: forceRefresh and userId go only to ADAL,
 * while useBroker and extraParams go only to MSAL.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.microsoft.aad.adal.TokenCacheItem;
import com.microsoft.identity.client.exception.MsalUserCancelException;
import com.microsoft.rightsmanagement.AuthenticationCompletionCallback;
import com.microsoft.rightsmanagement.AuthenticationRequestCallback;

import java.util.Map;

public class AuthTokenCallback implements AuthenticationRequestCallback {
    /**
     * Log tag for every message written by getToken.
     */
    public static final String TAG = "oj0";
    public String authority;
    public Context context;
    public String clientId;
    public final boolean forceRefresh;
    public Map<String, String> extraParams;
    public final String redirectUri;
    public boolean useBroker;
    public boolean useMsal;

    public AuthTokenCallback(Context context, String authority, boolean forceRefresh, boolean useMsal, String clientId, String redirectUri, boolean useBroker, Map<String, String> extraParams) {
        this.context = context;
        this.authority = authority;
        this.forceRefresh = forceRefresh;
        this.useMsal = useMsal;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.useBroker = useBroker;
        this.extraParams = extraParams;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    @Override
    public void getToken(Map<String, String> map, AuthenticationCompletionCallback authenticationCompletionCallback) {
        String tag = TAG;
        FileLogger.logInfo(tag, "ADAL getting token");
        // A missing "oauth2.resource" entry leaves resource null, and it is passed on to either
        // service as is.
        String resource = map.get("oauth2.resource");
        String userId = map.get("userId");
        // A missing user id becomes empty, so ADAL receives the hint "&USERNAME=" with nothing
        // after it.
        if (userId == null) {
            userId = "";
        }
        try {
            if (useMsal) {
                MsalAuthResult msalResult = MsalAuthService.getInstance(context).acquireToken(context, MsalAuthService.getInstance(context).createRequest(resource, authority, clientId, true, redirectUri, useBroker, false, extraParams));
                // TextUtils.isEmpty treats a null token and an empty token alike. A result that
                // has no inner result goes on to the exception check. A result whose token is
                // empty falls to the else branch.
                if (msalResult == null || msalResult.getResult() == null || TextUtils.isEmpty(msalResult.getResult().getAccessToken())) {
                    if (msalResult == null || msalResult.getResult() == null) {
                        // A failure without an attached exception is reported as a plain failure.
                        if (msalResult == null || msalResult.getException() == null) {
                            FileLogger.logError(tag, "MSAL auth result is null");
                            authenticationCompletionCallback.onFailure();
                            return;
                        }
                        FileLogger.logError(tag, msalResult.getException(), "Exception in acquiring MSAL auth token");
                        // Only user cancellation maps to onCancel, so the caller can tell a
                        // dismissed prompt from a real error.
                        if (msalResult.getException() instanceof MsalUserCancelException) {
                            authenticationCompletionCallback.onCancel();
                            return;
                        } else {
                            authenticationCompletionCallback.onFailure();
                            return;
                        }
                    } else {
                        FileLogger.logError(tag, "MSAL auth access token empty");
                        FileLogger.logError(tag, "MSAL auth error: ", msalResult.getException().getMessage());
                        authenticationCompletionCallback.onFailure();
                        return;
                    }
                } else {
                    FileLogger.logInfo(tag, "MSAL auth success");
                    authenticationCompletionCallback.onSuccess(msalResult.getResult().getAccessToken());
                    return;
                }
            } else {
                // The user id is appended as a query fragment; for example, userId "a@b" gives
                // "&USERNAME=a@b".
                AdalAuthResult adalResult = AdalAuthService.getInstance(context).acquireToken(resource, authority, clientId, true, redirectUri, "&USERNAME=" + userId, forceRefresh, null, null, null);
                if (adalResult == null || adalResult.getResult() == null || TextUtils.isEmpty(adalResult.getResult().getAccessToken())) {
                    if (adalResult == null || adalResult.getResult() == null) {
                        if (adalResult == null || adalResult.getException() == null) {
                            FileLogger.logError(tag, "ADAL auth result is null");
                            authenticationCompletionCallback.onFailure();
                            return;
                        }
                        FileLogger.logError(tag, adalResult.getException(), "Exception in acquiring ADAL auth token");
                        // Cancellation is detected by exception type, mirroring the MSAL branch.
                        if (adalResult.getException() instanceof AuthCancelledException) {
                            authenticationCompletionCallback.onCancel();
                            return;
                        } else {
                            authenticationCompletionCallback.onFailure();
                            return;
                        }
                    } else {
                        FileLogger.logError(tag, "ADAL auth access token empty");
                        // The error description is read from the result object itself, which is
                        // non-null in this branch.
                        FileLogger.logError(tag, "ADAL auth error: ", adalResult.getResult().getErrorDescription());
                        authenticationCompletionCallback.onFailure();
                        return;
                    }
                } else {
                    FileLogger.logInfo(tag, "ADAL auth success");
                    authenticationCompletionCallback.onSuccess(adalResult.getResult().getAccessToken());
                    new TokenCacheItem().setUserInfo(adalResult.getResult().getUserInfo());
                    return;
                }
            }
        } catch (Exception e) {
            // This also covers failures in the getInstance lookups and in request creation, not
            // only token acquisition.
            FileLogger.logError(TAG, e);
            authenticationCompletionCallback.onFailure();
        }
    }
}
