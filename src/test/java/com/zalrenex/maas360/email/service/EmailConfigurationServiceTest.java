package com.zalrenex.maas360.email.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.email.activity.WaitingForSyncActivity;
import com.zalrenex.maas360.email.provider.EmailDatabaseSchema;
import com.zalrenex.maas360.email.provider.EmailProvider;

import exchangeserver.ExchangeServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountAuthStore;
import unnamed.AuthenticatorService;
import unnamed.DeactivationReason;
import unnamed.EmailAccount;
import unnamed.SyncOptions;

/**
 * The agent provisions the mail account over IPC, from the program's start: the agent's stand-in binds
 * EmailConfigurationService once the app is initialized and sends its commands; the account's server is the Exchange
 * server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailConfigurationServiceTest {

    private static final String TYPE = "com.zalrenex.maas360.exchange";

    private ExchangeServer server;
    private Application app;
    private Activity top;

    @Before
    public void start() throws Exception {
        server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), AgentSettings.get("email"));
        System.setProperty("agent.server", "127.0.0.1:" + server.listen(0));
        app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, EmailConfigurationService.class);
        top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(4));
        StartRunner.addRequestedAccounts(app, AuthenticatorService.class, TYPE);
    }

    @After
    public void stop() {
        System.clearProperty("agent.server");
        server.stop();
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

    private EmailAccount account() {
        return EmailAccount.getAccountById(app, EmailAccount.getDefaultAccountId(app));
    }

    /**
     * The program starts, the agent configures the account, Welcome finds it and the agent's check reports it; the
     * agent then takes the device out of its management, and the app's hard reset wipes the account.
     */
    @Test
    public void theAgentConfiguresTheAccountWelcomeFindsItAndTheUnenrolmentWipesIt() throws Exception {
        EmailAccount account = account();
        assertEquals(AgentSettings.get("email"), account.emailAddress);
        assertEquals(AgentSettings.get("server"), account.getIncomingServer(app).address);
        assertNotNull(SyncOptions.forAccount(app, account.id));
        assertEquals(1, AccountManager.get(app).getAccountsByType(TYPE).length);
        assertTrue(String.valueOf(top), top instanceof WaitingForSyncActivity || top instanceof EmailActivity);

        Bundle check = new Bundle();
        check.putString("emailId", AgentSettings.get("email"));
        Bundle reply = command("CHECK_SECURE_EMAIL_ACCOUNT_STATUS", check);
        assertEquals(0, reply.getInt("result_code", -1));
        assertEquals(account.protocolVersion, reply.getString("protocol_version"));

        AccountAuthStore.getInstance(true).listener.onDeactivated(DeactivationReason.REMOVED_MDM_CONTROL);
        for (int i = 0; i < 150 && AccountManager.get(app).getAccountsByType(TYPE).length > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
        assertEquals(0, accountRows());
    }

    /**
     * The agent hands over a certificate for an address that has no account (nor a configuration waiting for it):
     * the app takes it for no account, and the primary account keeps its credentials.
     */
    @Test
    public void aCertificateForAnAddressWithoutAccountLeavesThePrimaryAccountAlone() throws Exception {
        Bundle certificate = new Bundle();
        certificate.putString("secondaryCertEmail", "team@example.test");
        certificate.putString("secondaryCertId", "team-cert");
        certificate.putString("secondaryCertPassword", "team-secret");
        certificate.putByteArray("secondaryCertData", "dGVhbQ==".getBytes(StandardCharsets.US_ASCII));

        assertEquals(-1, command("UPDATE_SECONDARY_CERT", certificate).getInt("result_code", 0));
        assertNull(account().getIncomingServer(app).clientCert);
    }

    /**
     * The account rows, read from the database itself on the test's own connection: the provider serves no one once the
     * session ends, and closes its shared helper at the next call it gets on any thread (the notification thread's,
     * after the wipe), which would end a read through that helper.
     */
    private int accountRows() {
        EmailDatabaseSchema.EmailProviderDatabaseHelper helper =
                new EmailDatabaseSchema.EmailProviderDatabaseHelper(app, EmailProvider.DATABASE_NAME, null);
        try (Cursor c = helper.getReadableDatabase().query("Account", null, null, null, null, null, null)) {
            return c.getCount();
        } finally {
            helper.close();
        }
    }
}
