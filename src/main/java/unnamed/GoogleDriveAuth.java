/*
 * Starts a browser-based OAuth authorization-code sign-in for Google Drive through the AppAuth
 * library, then exchanges the returned authorization response for tokens. signIn builds a request
 * with Drive and email scopes and asks findCompatibleBrowsers for a browser matcher built from
 * specific installed packages. It then launches the request, and the outcome comes back later
 * through the supplied PendingIntent, not as a return value. generateTokens is the second step: it
 * takes the AuthorizationResponse carried by that intent and reports an AuthState or an error
 * through TokenCallback.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleDriveAuth {
  public static final String TAG = "XE";

  public void signIn(String clientId,
              String redirectUrl,
              String cameFrom,
              Activity activity,
              PendingIntent pendingIntent,
              SignInCallback callback) {
    FileLogger.logInfo(TAG, "Performing Google Drive app auth sign-in");

    List<String> scopes = Arrays.asList(
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/userinfo.email");

    Map<String, String> additionalParameters = new HashMap<>();
    // Asks for offline access so that a refresh token is issued. generateTokens treats a response
    // without a refresh token as an error.
    additionalParameters.put("access_type", "offline");

    // Fixed authorization and token endpoints are used. The null third argument supplies no
    // registration endpoint.
    net.openid.appauth.AuthorizationServiceConfiguration services = new net.openid.appauth.AuthorizationServiceConfiguration(
            Uri.parse("https://accounts.google.com/o/oauth2/auth"),
            Uri.parse("https://accounts.google.com/o/oauth2/token"),
            null);

    // Response type "code" selects the authorization-code flow, and generateTokens later exchanges
    // that code for tokens.
    net.openid.appauth.AuthorizationRequest request = new net.openid.appauth.AuthorizationRequest.Builder(services, clientId,
            "code", Uri.parse(redirectUrl)).setAdditionalParameters(additionalParameters).setScopes(scopes).build();

    net.openid.appauth.AppAuthConfiguration defaultConfig = net.openid.appauth.AppAuthConfiguration.DEFAULT;
    // This is null when none of the listed packages is found, and then the library's default
    // configuration is kept.
    NoneMatchFilter browserMatcher = findCompatibleBrowsers(activity, cameFrom);

    if (browserMatcher != null) {
      defaultConfig = new net.openid.appauth.AppAuthConfiguration.Builder().setBrowserMatcher(browserMatcher).build();
    }

    net.openid.appauth.AuthorizationService service = null;
    try {
      service = new net.openid.appauth.AuthorizationService(activity, defaultConfig);
      // The browser result arrives through pendingIntent. The finally block disposes the service
      // as soon as this launch call returns, on success and on failure alike.
      service.performAuthorizationRequest(request, pendingIntent);
    } catch (ActivityNotFoundException ex) {
      FileLogger.logError(TAG, ex, "Exception in performing app auth sign-in");
      if (callback != null) {
        callback.onCancelled();
      }
    } catch (Exception ex) {
      FileLogger.logError(TAG, ex, "Exception in performing app auth sign-in");
      if (callback != null) {
        callback.onError(ex);
      }
    } finally {
      if (service != null) {
        service.dispose();
      }
    }
  }

  public void generateTokens(final Context context,
                      final net.openid.appauth.AuthorizationResponse request,
                      final TokenCallback callback) {
    FileLogger.logInfo(TAG, "Generating tokens for Google Drive app auth sign-in");

    net.openid.appauth.TokenRequest tokenRequest = request.createTokenExchangeRequest();
    final net.openid.appauth.AuthorizationService service = new net.openid.appauth.AuthorizationService(context);

    // The exchange runs asynchronously. The service is disposed as the first step of the
    // completion callback, so it stays open until the exchange ends.
    service.performTokenRequest(tokenRequest, new net.openid.appauth.AuthorizationService.TokenResponseCallback() {
      @Override
      public void onTokenRequestCompleted(net.openid.appauth.TokenResponse response, net.openid.appauth.AuthorizationException ex) {
        service.dispose();
        // Both an access token and a refresh token are required. ex is passed on as received, so
        // it is null when the server answered but left a token out. callback must be non-null.
        if (response == null || TextUtils.isEmpty(response.accessToken)
                || TextUtils.isEmpty(response.refreshToken)) {
          callback.onError(ex);
        } else {
          net.openid.appauth.AuthState authState = new net.openid.appauth.AuthState(request, response, ex);
          callback.onSuccess(authState);
        }
      }
    });
  }

  @SuppressLint("PackageManagerGetSignatures")
  public final NoneMatchFilter findCompatibleBrowsers(Context context, String cameFrom) {
    // Collects signature-based filters for specific browser packages. Each lookup stands on its
    // own, so a missing package only skips its own entry.
    List<BrowserFilter> signatureSets = new ArrayList<>();
    PackageManager pm = context.getPackageManager();
    try {
      // The cameFrom package is checked first, and any exception here is swallowed, including one
      // from isPackageInstalled.
      if (PackageUtil.isPackageInstalled(context, cameFrom)) {
        PackageInfo forkedVersion = pm.getPackageInfo(cameFrom,
                PackageManager.GET_SIGNATURES);
        signatureSets.add(new BrowserFilter(new AppSignatureInfo(forkedVersion, false)));
      }
    } catch (Exception ex) {
    }

    // The remaining blocks catch only NameNotFoundException, which getPackageInfo throws for an
    // absent package. Any other exception propagates to the caller.
    try {
      PackageInfo operaNative = pm.getPackageInfo("com.opera.mini.native",
              PackageManager.GET_SIGNATURES);
      if (operaNative != null) {
        signatureSets.add(new BrowserFilter(new AppSignatureInfo(operaNative, false)));
      }
    } catch (PackageManager.NameNotFoundException ex) {
    }

    try {
      PackageInfo tunnelBrowser = pm.getPackageInfo("mobi.mgeek.TunnyBrowser",
              PackageManager.GET_SIGNATURES);
      if (tunnelBrowser != null) {
        signatureSets.add(new BrowserFilter(new AppSignatureInfo(tunnelBrowser, false)));
      }
    } catch (PackageManager.NameNotFoundException ex) {
    }

    try {
      PackageInfo dolphinBrowser = pm.getPackageInfo("com.jiubang.browser",
              PackageManager.GET_SIGNATURES);
      if (dolphinBrowser != null) {
        signatureSets.add(new BrowserFilter(new AppSignatureInfo(dolphinBrowser, false)));
      }
    } catch (PackageManager.NameNotFoundException ex) {
    }

    try {
      PackageInfo samsungBrowser = pm.getPackageInfo("com.android.browser",
              PackageManager.GET_SIGNATURES);
      // The last two packages are added only on exact versionName matches. The final one passes
      // true as the second AppSignatureInfo argument, while every other entry passes false.
      if (samsungBrowser != null && "4.3-I747UCUEMJB".equals(samsungBrowser.versionName)) {
        signatureSets.add(new BrowserFilter(new AppSignatureInfo(samsungBrowser, false)));
      }
    } catch (PackageManager.NameNotFoundException ex) {
    }

    try {
      PackageInfo samsungBrowser = pm.getPackageInfo("com.sec.android.app.sbrowser",
              PackageManager.GET_SIGNATURES);
      if (samsungBrowser != null
              && ("4.0.20-6".equals(samsungBrowser.versionName)
              || "4.0.20-17".equals(samsungBrowser.versionName))) {
        signatureSets.add(new BrowserFilter(new AppSignatureInfo(samsungBrowser, true)));
      }
    } catch (PackageManager.NameNotFoundException ex) {
    }

    // The list is copied into a Filter2 array for NoneMatchFilter. An empty list yields null
    // instead of an empty filter.
    if (signatureSets.size() > 0) {
      Filter2[] matchers = new Filter2[signatureSets.size()];
      signatureSets.toArray(matchers);
      return new NoneMatchFilter(matchers);
    }

    return null;
  }

  /**
   * signIn calls onCancelled when no activity could handle the launch, and onError for any other
   * exception.
   */
  public interface SignInCallback {
    void onCancelled();

    void onError(Exception ex);
  }

  public interface TokenCallback {
    void onSuccess(net.openid.appauth.AuthState authState);

    void onError(Exception ex);
  }
}
