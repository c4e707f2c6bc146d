package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Azure AD sign-in through MSAL, used when the agent turns MSAL on (MSAL_ENABLED of its
 * MSAL_SDK_INFO). Tokens come silently from MSAL's account cache: each request writes the MSAL
 * configuration of its app registration to a file that the public client application reads, and
 * waits for the answer. Logging out removes the account from the cache the same way.
 */
public final class MsalAuthService {
    public static final String TAG = "MsalAuthService";

    /**
     * How long a token request waits for MSAL's answer.
     */
    public static final long TIMEOUT_SECONDS = 60;

    public static volatile MsalAuthService instance;
    public static volatile int versionCode;

    public final Context context;
    public final AuthorityCache authorityCache = new AuthorityCache();
    public volatile boolean msalEnabled;

    public MsalAuthService(Context context) {
        this.context = context;
    }

    /**
     * Keeps the agent's version and reads whether the agent turned MSAL on.
     */
    public static void initialize(Context context, AgentAppInfo agentAppInfo) {
        versionCode = agentAppInfo != null ? agentAppInfo.version : 0;
        getInstance(context).msalEnabled = MsalUtils.isMsalEnabled(context);
    }

    public static synchronized MsalAuthService getInstance(Context context) {
        if (instance == null) {
            instance = new MsalAuthService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The agent's version code; 0 before initialize.
     */
    public static int getVersionCode() {
        return versionCode;
    }

    public boolean isMsalEnabled() {
        return msalEnabled;
    }

    public MsalAuthRequest createRequest(String resource, String authority, String clientId, boolean interactiveAllowed,
            String redirectUri, boolean useBroker, boolean skipCertCheck, Map<String, String> extraParams) {
        return new MsalAuthRequest(resource, authority, clientId, redirectUri, null, interactiveAllowed, useBroker,
                skipCertCheck, extraParams);
    }

    /**
     * A request for the account of userName. The policy's extra auth headers go with it only when
     * the policy turns OAuth on.
     */
    public MsalAuthRequest buildRequest(String resource, String clientId, String redirectUri, boolean interactiveAllowed,
            String userName, boolean oauthEnabled, boolean skipCertCheck, Map<String, String> authHeaders) {
        return new MsalAuthRequest(resource, null, clientId, redirectUri, userName, interactiveAllowed, false,
                skipCertCheck, oauthEnabled ? authHeaders : null);
    }

    /**
     * Waits for a token from MSAL's cache. The result holds the token, or the exception that ended
     * the request: MsalUiRequiredException when the account has no token and only a sign-in by the
     * user can get one.
     */
    public MsalAuthResult acquireToken(Context context, final MsalAuthRequest request) {
        final MsalAuthResult[] outcome = new MsalAuthResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        File configFile;
        try {
            configFile = writeConfiguration(context, request.clientId, request.redirectUri,
                    request.getTokenRequestConfig(), request.useBroker);
        } catch (IOException | JSONException e) {
            FileLogger.logError(TAG, e, "Unable to write MSAL configuration");
            return new MsalAuthResult(null, e);
        }
        SilentAuthenticationCallback callback = new SilentAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult result) {
                IAccount account = result.getAccount();
                if (account != null && request.accountId != null) {
                    authorityCache.put(new ContactUserRecord(account.getUsername(), request.accountId, request.clientId,
                            true, request.useBroker ? LoginConstants.LoginType.AUTHENTICATOR : LoginConstants.LoginType.APP,
                            account.getAuthority(), context.getPackageName(), System.currentTimeMillis()));
                }
                outcome[0] = new MsalAuthResult(result, null);
                done.countDown();
            }

            @Override
            public void onError(MsalException exception) {
                outcome[0] = new MsalAuthResult(null, exception);
                done.countDown();
            }
        };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void requestInteractive(MsalAuthRequest interactiveRequest) {
                outcome[0] = new MsalAuthResult(null, new MsalUiRequiredException(MsalUiRequiredException.NO_ACCOUNT_FOUND,
                        "Sign-in needed for account " + interactiveRequest.getAccountId()));
                done.countDown();
            }

            @Override
            public void onError(Exception exception) {
                outcome[0] = new MsalAuthResult(null, exception);
                done.countDown();
            }
        };
        new SilentTokenAcquirer(context, configFile, errorListener, authorityCache, request, callback).createApplication();
        try {
            if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return new MsalAuthResult(null, new MsalClientException(MsalClientException.IO_ERROR,
                        "No answer from MSAL in " + TIMEOUT_SECONDS + " s"));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new MsalAuthResult(null, e);
        }
        return outcome[0];
    }

    /**
     * Removes the account named by the bundle's account_id from MSAL's cache, for the app
     * registration the policy config names (client_id, authority). False when there is no account
     * to remove or the configuration can't be written.
     */
    public boolean logout(Context context, Bundle bundle, String redirectUri, Map<String, String> config) {
        String accountId = bundle != null ? bundle.getString("account_id") : null;
        if (accountId == null) {
            FileLogger.logWarning(TAG, "MSAL logout without an account");
            return false;
        }
        String clientId = config != null ? config.get("client_id") : null;
        String authority = config != null ? config.get("authority") : null;
        try {
            File configFile = writeConfiguration(context, clientId, redirectUri,
                    authority != null ? authority : MsalAuthRequest.DEFAULT_AUTHORITY, false);
            new MsalAccountInitializer(context, configFile, accountId).createApplication();
            return true;
        } catch (IOException | JSONException e) {
            FileLogger.logError(TAG, e, "Unable to write MSAL configuration");
            return false;
        }
    }

    /**
     * Writes an MSAL configuration for a multiple-account app to a new file in the cache folder;
     * whoever reads it deletes it.
     */
    public static File writeConfiguration(Context context, String clientId, String redirectUri, String authority,
            boolean useBroker) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("client_id", clientId);
        json.put("redirect_uri", redirectUri);
        json.put("account_mode", "MULTIPLE");
        json.put("broker_redirect_uri_registered", useBroker);
        json.put("authorities", new JSONArray().put(new JSONObject()
                .put("type", "AAD")
                .put("authority_url", authority)
                .put("default", true)));
        File file = File.createTempFile("msal_config", ".json", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
