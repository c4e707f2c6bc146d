/*
 * Binds the account authenticator service as the system does and calls addAccount twice through
 * its binder interface. A call with an empty options bundle is expected to be cancelled, with a
 * toast pointing to the agent. A call carrying a username, password and calendar flag is expected
 * to create the system account and set its sync flags. Outcomes arrive through a response stub
 * that stores the last result or error in a one-slot array.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zalrenex.maas360.email.provider.EmailProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// J57: the system binds the Exchange account type's authenticator and asks it to add an account.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class AuthenticatorServiceTest {
    /**
     * Written by the response stub and reset whenever a new response is made, so the first call's
     * bundle cannot satisfy the second call's checks.
     */
    private final Bundle[] results = new Bundle[1];

    @Test
    public void settingsAddNoAccountTheAgentHasNotConfiguredButTheAppsCommitDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(EmailProvider.class, Account2.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent bind = new Intent("android.accounts.AccountAuthenticator");
        AuthenticatorService.setHandler(null); // as in a new process
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));
        // Waits up to about one second, 50 rounds of 20 ms, for the service's handler to appear,
        // since it may not be set yet when onBind returns.
        for (int i = 0; i < 50 && AuthenticatorService.getHandler() == null; i++) {
            Thread.sleep(20);
        }

        // From the system's settings: no credentials, so the account is left to the agent.
        authenticator.addAccount(response(), "com.zalrenex.maas360.exchange", null, null, new Bundle());
        // A cancel code arriving through onError is stored in a fresh bundle under the same key a
        // result would use, so this check covers both paths.
        assertEquals(AccountManager.ERROR_CODE_CANCELED, results[0].getInt(AccountManager.KEY_ERROR_CODE));
        // The toast comes through the main looper, so the loop sleeps and advances that looper
        // until a toast shows or about one second passes.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(app.getString(R.string.configure_account_via_agent), ShadowToast.getTextOfLatestToast());

        // From the app's account commit: the account with its syncable providers, calendar synced automatically.
        Bundle options = new Bundle();
        options.putString("username", "ann@example.com");
        options.putString(AccountManager.KEY_PASSWORD, "secret");
        options.putBoolean("calendar", true);
        authenticator.addAccount(response(), "com.zalrenex.maas360.exchange", null, null, options);
        assertEquals("ann@example.com", results[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.zalrenex.maas360.exchange");
        assertEquals(1, accounts.length);
        // Tasks are only checked for being syncable and calendar for syncing automatically. Email
        // is expected not to sync automatically.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], "com.zalrenex.maas360.tasks"));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.zalrenex.maas360.calendar"));
        assertFalse(ContentResolver.getSyncAutomatically(accounts[0], "com.zalrenex.maas360.email.provider"));
    }

    private IAccountAuthenticatorResponse response() {
        // Clearing the slot means an assertion cannot pass on the previous call's bundle.
        results[0] = null;
        return new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                results[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // An error is turned into a bundle like a result, so the test reads both the same
                // way.
                results[0] = new Bundle();
                results[0].putInt(AccountManager.KEY_ERROR_CODE, errorCode);
            }
        };
    }
}
