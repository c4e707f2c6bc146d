/*
 * Obtains a token without user interaction through MSAL. createApplication asks MSAL to build a
 * multiple-account client from cacheFile, and MSAL then calls onCreated or onError on this
 * listener. onCreated looks up the account by the request's account id and, if found, starts
 * acquireTokenSilentAsync, whose result goes to the supplied callback. A missing account or failed
 * lookup requests interactive login when settings allow it, otherwise it reports an error through
 * errorListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.util.Collections;

public class SilentTokenAcquirer implements IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
    public static final String TAG = "LU";
    public final Context context;
    /**
     * Passed to MSAL as the configuration file, then handed to MsalUtils.deleteFile whether
     * creation succeeds or fails.
     */
    public final File cacheFile;
    public final MsalAuthRequest settings;
    public final ErrorListener errorListener;
    public final AuthorityCache authorityCache;
    public final SilentAuthenticationCallback callback;

    public SilentTokenAcquirer(Context context, File cacheFile, ErrorListener errorListener, AuthorityCache authorityCache, MsalAuthRequest settings, SilentAuthenticationCallback callback) {
        this.context = context;
        this.cacheFile = cacheFile;
        this.settings = settings;
        this.errorListener = errorListener;
        this.authorityCache = authorityCache;
        this.callback = callback;
    }

    /**
     * The account id also serves as the authorityCache lookup key, passed as the userAgent
     * parameter of buildSilentParameters. The call returns at once, and the outcome arrives on
     * callback.
     */
    public final void acquireTokenSilently(final IMultipleAccountPublicClientApplication publicClientApplication, IAccount account) {
        AcquireTokenSilentParameters parameters = buildSilentParameters(
                account,
                settings.getResource(),
                settings.getAccountId(),
                callback,
                new DefaultTokenRequest(settings.getTokenRequestConfig())
        );
        publicClientApplication.acquireTokenSilentAsync(parameters);
    }

    /**
     * The only entry point that starts the flow; onCreated and onError are reached only through
     * MSAL calling back.
     */
    public void createApplication() {
        PublicClientApplication.createMultipleAccountPublicClientApplication(context, cacheFile, this);
    }

    /**
     * The single scope is resource concatenated with the request's scope. For example, resource
     * "api" and scope "/read" give "api/read".
     */
    public AcquireTokenSilentParameters buildSilentParameters(IAccount account, String resource, String userAgent, SilentAuthenticationCallback callback, TokenRequest tokenRequest) {
        AcquireTokenSilentParameters.Builder builder;
        // Newer service versions may supply a per-account authority that takes precedence
        if (MsalAuthService.getVersionCode() >= 770) {
            // A cached record with a non-empty authority wins. A null record or empty authority
            // falls back to tokenRequest's authority, as does any version code below 770.
            ContactUserRecord contactUserRecord = authorityCache.find(userAgent);
            if (contactUserRecord != null && !TextUtils.isEmpty(contactUserRecord.getAuthority())) {
                builder = new AcquireTokenSilentParameters.Builder().fromAuthority(contactUserRecord.getAuthority()).withScopes(Collections.singletonList(resource + tokenRequest.getScope()));
            } else {
                builder =  new AcquireTokenSilentParameters.Builder().fromAuthority(tokenRequest.getAuthority()).withScopes(Collections.singletonList(resource + tokenRequest.getScope()));
            }

        } else {
            builder = new AcquireTokenSilentParameters.Builder().fromAuthority(tokenRequest.getAuthority()).withScopes(Collections.singletonList(resource + tokenRequest.getScope()));
        }
        // Account and callback are applied to whichever builder was chosen above.
        return builder.forAccount(account).withCallback(callback).build();
    }

    @Override
    public void onCreated(final IMultipleAccountPublicClientApplication app) {
        FileLogger.logInfo(TAG, "PublicApplication created");
        // deleteFile runs right after creation, before the account lookup starts.
        MsalUtils.deleteFile(cacheFile);

        app.getAccount(settings.getAccountId(), new IMultipleAccountPublicClientApplication.GetAccountCallback() {
            @Override
            public void onTaskCompleted(IAccount iAccount) {
                FileLogger.logDebug(TAG, "getAccount() onTaskCompleted");
                // A found account goes straight to silent acquisition, and returning here skips
                // the fallback below.
                if (iAccount != null) {
                    FileLogger.logInfo(TAG, "getAccount() onTaskCompleted account found, acquire token using silentAsync");
                    acquireTokenSilently(app, iAccount);
                    return;
                }
                // For a null account, interactive login is requested only when settings permit it;
                // otherwise ReauthenticationRequired is reported.
                if (settings.isInteractiveAllowed()) {
                    FileLogger.logInfo(TAG, "getAccount() onTaskCompleted result is null");
                    errorListener.requestInteractive(settings);
                } else {
                    FileLogger.logError(TAG, "getAccount() onTaskCompleted else part");
                    errorListener.onError(new ReauthenticationRequired());
                }
            }

            @Override
            public void onError(MsalException exception) {
                // Lookup errors follow the same rule, but the original MsalException is passed on
                // when interaction is not allowed.
                if (settings.isInteractiveAllowed()) {
                    FileLogger.logError(TAG, exception, "getAccount onError() begin interactive login");
                    errorListener.requestInteractive(settings);
                    return;
                }
                FileLogger.logError(TAG, "getAccount() onError part : " + exception);
                errorListener.onError(exception);
            }
        });
    }

    @Override
    public void onError(MsalException e) {
        MsalUtils.deleteFile(cacheFile);
        FileLogger.logError(TAG, e, "Unable to create PublicClientApplication");
        errorListener.onError(e);
    }
}
