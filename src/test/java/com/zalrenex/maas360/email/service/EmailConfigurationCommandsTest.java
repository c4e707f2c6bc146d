package com.zalrenex.maas360.email.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.provider.EmailProvider;

import exchangeserver.ExchangeServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Account2;
import unnamed.AccountAuthStore;
import unnamed.AgentRegistry;
import unnamed.AppContext;
import unnamed.AuthenticatorService;
import unnamed.EmailAccount;
import unnamed.IAccountSync;
import unnamed.ReadyApp;

/**
 * The rules of the agent's commands, and of the account service's reconciliation, on a configured account (the app
 * ready, the agent's SDK client activated, the account's server the Exchange server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class EmailConfigurationCommandsTest {

    private static final String TYPE = "com.zalrenex.maas360.exchange";

    private ExchangeServer server;
    private Application app;

    @Before
    public void configure() throws Exception {
        server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), AgentSettings.get("email"));
        System.setProperty("agent.server", "127.0.0.1:" + server.listen(0));
        app = RuntimeEnvironment.getApplication();
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, EmailConfigurationService.class);
        AccountAuthStore.instance = new AccountAuthStore(app, null, null, null, null);
        assertEquals(0, command("CONFIGURE_SECURE_EMAIL", EmailProvisioner.configuration()).getInt("result_code", -1));
        StartRunner.addRequestedAccounts(app, AuthenticatorService.class, TYPE);
    }

    @After
    public void stop() {
        System.clearProperty("agent.server");
        for (String key : new String[] {"persona.logonHoursEnabled", "persona.logonHoursSettingType", "adLogonHours"}) {
            System.clearProperty("agent." + key);
        }
        server.stop();
        // The databases belong to the process, which ends here.
        EmailProvider.closeDatabases();
    }

    /** Sends a command as the agent does and waits for the app's reply. */
    private Bundle command(String command, Bundle data) throws Exception {
        AtomicReference<Bundle> reply = new AtomicReference<>();
        EmailProvisioner.send(app, command, data, (name, result) -> reply.set(result));
        for (int i = 0; i < 1500 && reply.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return reply.get();
    }

    @Test
    public void deleteRemovesTheAccountAndItsSystemAccount() throws Exception {
        assertEquals(1, AccountManager.get(app).getAccountsByType(TYPE).length);
        assertEquals(0, command("DELETE_SECURE_EMAIL", new Bundle()).getInt("result_code", -1));
        assertEquals(0, Account2.count(app, EmailAccount.ACCOUNT_URI));
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
        // The wipe is over (its end follows the reply): the app may be activated again.
        for (int i = 0; i < 100 && AppContext.isEmailWipeInProgress(); i++) {
            Thread.sleep(20);
        }
        assertFalse(AppContext.isEmailWipeInProgress());
    }

    /** The new password is kept even when the server refuses it: the validation fails with the login error. */
    @Test
    public void aPasswordUpdateChangesTheHostAuth() throws Exception {
        Bundle update = new Bundle();
        update.putString("password", "password2");
        Bundle reply = command("UPDATE_PASSWORD", update);
        assertEquals(-1, reply.getInt("result_code"));
        assertEquals(5, reply.getInt("error_code"));
        EmailAccount account = EmailAccount.getAccountById(app, EmailAccount.getDefaultAccountId(app));
        assertEquals("password2", account.getIncomingServer(app).password);
    }

    /**
     * The account service's reconciliation: a sync for another host removes a system account without an account and
     * keeps this account's; then the user removed the account in the system's settings.
     */
    @Test
    public void anAccountWhoseSystemAccountWasRemovedGoesAtTheNextAccountSync() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(new android.accounts.Account("left@other.test", TYPE), null, null);
        StartRunner.installServices(app, AccountService.class);
        final IAccountSync[] service = new IAccountSync[1];
        app.bindService(new Intent(app, AccountService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = (IAccountSync) binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        service[0].syncAccounts("mail.other.test", TYPE);
        assertEquals(1, accounts.getAccountsByType(TYPE).length);
        assertEquals(AgentSettings.get("email"), accounts.getAccountsByType(TYPE)[0].name);
        assertEquals(1, Account2.count(app, EmailAccount.ACCOUNT_URI));

        accounts.removeAccountExplicitly(accounts.getAccountsByType(TYPE)[0]);
        service[0].syncAccounts(AgentSettings.get("server"), TYPE);
        assertEquals(0, Account2.count(app, EmailAccount.ACCOUNT_URI));
    }

    @Test
    public void aConfigurationWithoutDeviceIdFailsAndKeepsTheAccount() throws Exception {
        Bundle configuration = EmailProvisioner.configuration();
        configuration.remove("deviceid");
        Bundle reply = command("CONFIGURE_SECURE_EMAIL", configuration);
        assertEquals(-1, reply.getInt("result_code"));
        assertEquals(0, reply.getInt("error_code", -1));
        assertEquals(1, Account2.count(app, EmailAccount.ACCOUNT_URI));
    }

    /** J34: the policy takes the user's logon hours from the directory; outside them the account may not sync. */
    @Test
    public void outsideTheDirectorysLogonHoursTheAccountIsRestricted() throws Exception {
        System.setProperty("agent.persona.logonHoursEnabled", "true");
        System.setProperty("agent.persona.logonHoursSettingType", "0");
        // No hour of the week allowed
        System.setProperty("agent.adLogonHours", "000000000000000000000000000000000000000000");
        // The app reads the changed policy, as at its start
        AgentRegistry.initialize();
        Bundle policies = new Bundle();
        policies.putString("emailId", AgentSettings.get("email"));
        assertEquals(0, command("SET_SECURE_EMAIL_POLICIES", policies).getInt("result_code", -1));

        EmailAccount account = EmailAccount.getAccountById(app, EmailAccount.getDefaultAccountId(app));
        assertTrue(account.isLogonRestricted());
    }
}
