package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.pim.MaaS360PIMApplication;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.activity.setup.AccountSettings;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.emailcommon.pendingconfiguration.PendingConfigurationInfo;
import com.zalrenex.maas360.exchange.EwsSyncTest;
import com.zalrenex.maas360.exchange.ExchangeService;
import com.zalrenex.maas360.notes.ui.EditNotesActivity;
import com.zalrenex.maas360.notes.ui.NotesActivity;

import exchangeserver.ExchangeServer;
import exchangeserver.Wbxml;

import org.junit.After;
import org.junit.Test;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Account2;
import unnamed.AccountConfig;
import unnamed.AccountUtils;
import unnamed.AuthenticatorService;
import unnamed.CollectionUtils;
import unnamed.ConfigureAccountDialog;
import unnamed.ContactsContract2;
import unnamed.EmailAccount;
import unnamed.MailApp;
import unnamed.Mailbox2;
import unnamed.NotesContract;
import unnamed.ResourceIds3;
import unnamed.TasksContract;
import unnamed.ViewIds5;

// The runner's sandbox: an account's validation over EWS runs on the app's HTTP client
@RunWith(StartRunner.Sandbox.class)
@Config(application = MailApp.class)
public class ManageAccountsActivityTest {

    public static final String POLICY_ACCOUNT = "agent.persona.additionalMailAccounts.0.";

    public ExchangeServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        StartRunner.stopServices();
        // A test ends once its account is saved: a configuration whose result never reached its screen leaves no task
        // that the next test's Configure would wait on.
        ConfigureAccountDialog.configTask = null;
        for (String key : new String[] {"agent.server", "agent.untrustedCertHandling", POLICY_ACCOUNT + "emailAddress",
                POLICY_ACCOUNT + "host", POLICY_ACCOUNT + "ssl", POLICY_ACCOUNT + "userName", POLICY_ACCOUNT + "authType",
                POLICY_ACCOUNT + "idCertMail"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void anAddedAccountIsListedAndItsInfoScreenDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount primary = MailApp.saveAccount(app, "user1@example.test");
        MailApp.saveMailbox(app, primary, 0, "Inbox");
        EmailAccount shared = MailApp.saveAccount(app, "shared@example.test");
        MailApp.saveMailbox(app, shared, 0, "Inbox");

        // The settings' last row opens the account management
        EmailSettingsActivity settings = Robolectric.buildActivity(EmailSettingsActivity.class,
                AccountSettings.createIntent(app)).setup().get();
        EmailSettingsActivityTest.idle();
        ListView accounts = settings.findViewById(ResourceIds3.listView);
        accounts.performItemClick(null, accounts.getAdapter().getCount() - 1, 0);
        ManageAccountsActivity manage = Robolectric.buildActivity(ManageAccountsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        EmailSettingsActivityTest.idle();

        int row = -1;
        for (int i = 0; i < manage.adapter.getCount(); i++) {
            Object item = manage.adapter.getItem(i);
            if (item instanceof ManageAccountsActivity.ManagedAccountItem
                    && ((ManageAccountsActivity.ManagedAccountItem) item).entry.account.id == shared.id) {
                row = i;
            }
        }
        manage.listView.performItemClick(null, row, row);
        Intent info = shadowOf(manage).getNextStartedActivity();
        AccountInfoActivity infoScreen = Robolectric.buildActivity(AccountInfoActivity.class, info).setup().get();
        infoScreen.findViewById(ResourceIds3.delete_account).performClick();
        EmailSettingsActivityTest.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EmailSettingsActivityTest.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EmailSettingsActivityTest.idle();

        assertNull(EmailAccount.getAccountById(app, shared.id));
        assertEquals("user1@example.test", EmailAccount.getAccountById(app, primary.id).emailAddress);
        assertTrue(infoScreen.isFinishing());
    }

    /** The info screen's password change: the new password is verified with the server, then kept. */
    @Test
    public void aNewPasswordIsVerifiedWithTheServerAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The agent's own account comes first; only the other accounts change their password here
        MailApp.saveAccount(app, "agent@example.test");
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        EmailAccount account = MailApp.saveServerAccount(app, server.listen(0));
        AccountConfig stored = account.getIncomingServer(app);
        stored.password = "old-password";
        stored.update(app, stored.toContentValues());

        AccountInfoActivity infoScreen = Robolectric.buildActivity(AccountInfoActivity.class,
                new Intent(app, AccountInfoActivity.class).putExtra("account", account).putExtra("hasPassword", true))
                .setup().get();
        infoScreen.findViewById(ResourceIds3.update_password).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(infoScreen).getNextStartedActivity()).setup().get();
        View update = change.findViewById(ResourceIds3.update_password);
        MailApp.idleUntil(() -> update.getVisibility() == View.VISIBLE);
        change.passwordField.setText("password1");
        update.performClick();
        MailApp.idleUntil(() -> "password1".equals(AccountConfig.loadById(app, account.hostAuthKeyRecv).password));

        assertEquals("password1", AccountConfig.loadById(app, account.hostAuthKeyRecv).password);
    }

    /** A further account the agent's policy names is listed; its Configure button configures it with the server. */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void anAccountThePolicyNamesIsConfiguredWithItsServer() throws Exception {
        server = new ExchangeServer("shared", "password2", "shared@example.test");
        Application app = startWithEwsAccount(0);

        assertTrue(EmailAccount.getAllAccounts(app).stream().anyMatch(a -> "shared@example.test".equals(a.emailAddress)));
    }

    /**
     * A policy account that signs in with a certificate: its Configure asks the agent, which hands the certificate
     * over; the account is then configured with it, and the primary account keeps its credentials.
     */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void aCertificateAccountIsConfiguredWithTheCertificateTheAgentHandsOver() throws Exception {
        // The server takes the certificate account's user name without a password
        server = new ExchangeServer("shared", "", "shared@example.test");
        System.setProperty(POLICY_ACCOUNT + "emailAddress", "shared@example.test");
        System.setProperty(POLICY_ACCOUNT + "host", "localhost:" + server.listenTls(0));
        System.setProperty(POLICY_ACCOUNT + "userName", "shared");
        System.setProperty(POLICY_ACCOUNT + "authType", "CERTIFICATE");
        System.setProperty(POLICY_ACCOUNT + "idCertMail", "shared-cert");
        System.setProperty("agent.untrustedCertHandling", "ACCEPT_ALL");
        Application app = start(0);

        configure(ManageAccountsActivity.UnconfiguredAccountItem.class).findViewById(ResourceIds3.configure_account)
                .performClick();
        MailApp.idleUntil(() -> PendingConfigurationInfo.getPendingConfigurationInfo(app) != null
                && PendingConfigurationInfo.getPendingConfigurationInfo(app).mState == 1);
        configure(ManageAccountsActivity.PendingAccountItem.class).findViewById(ResourceIds3.configure_account)
                .performClick();
        MailApp.idleUntil(() -> EmailAccount.getAllAccounts(app).size() == 2);

        byte[] certificate = Base64.getEncoder().encode(Files.readAllBytes(Paths.get(AgentSettings.get("secondaryCert"))));
        for (EmailAccount account : EmailAccount.getAllAccounts(app)) {
            byte[] expected = "shared@example.test".equals(account.emailAddress) ? certificate : null;
            assertArrayEquals(account.emailAddress, expected, account.getIncomingServer(app).clientCert);
        }
    }

    /** A policy account over EWS (its notes account made first): its synced note edited on the device reaches its server. */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void anEwsAccountsSyncedNoteEditedOnTheDeviceReachesItsServer() throws Exception {
        server = new ExchangeServer("shared", "password2", "shared@example.test");
        server.addFolder("9", "0", "Notes", 10);
        server.addMessage(10, "Subject: Gate code\r\n\r\n1234\r\n");
        Application app = startWithEwsAccount(0);
        // Its syncs start as it is configured
        MailApp.idleUntil(() -> Account2.count(app, NotesContract.Notes.CONTENT_URI, null, null) == 1);
        assertEquals(1, Account2.count(app, NotesContract.Notes.CONTENT_URI, null, null));
        EditNotesActivity edit = Robolectric.buildActivity(EditNotesActivity.class, new Intent(app, EditNotesActivity.class)
                .putExtra("BUNDLE_KEY_NOTES_ID", CollectionUtils.getFirstRowLong(app, NotesContract.Notes.CONTENT_URI,
                        Account2.ID_PROJECTION, null, null, null, 0, -1L))).setup().get();
        EditText body = edit.findViewById(ViewIds5.edit_notes_body);
        EwsSyncTest.await(app, () -> body.getText().toString().startsWith("1234"));
        body.setText("4321");
        edit.findViewById(ViewIds5.edit_note_action_done).performClick();
        // The notes list's pull to refresh sends the change, through the system account the app asked for
        StartRunner.addRequestedAccounts(app, AuthenticatorService.class, AccountUtils.ACCOUNT_TYPE);
        ((NotesActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN).addCategory(
                "com.zalrenex.maas360.android.APP_NOTES").setPackage(app.getPackageName()), Duration.ofSeconds(2)))
                .listFragment.onRefresh();
        EwsSyncTest.await(app, () -> server.items(10).get(0).mimeText().contains("4321"));
    }

    /**
     * A policy account over EWS (its tasks account made before the agent's) deleted in Manage accounts a minute after
     * its syncs started (when the sync service would start them again) takes its task and folders, and no sync of it
     * runs on.
     */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void anEwsAccountDeletedInManageAccountsTakesItsSyncedTask() throws Exception {
        ExchangeServer primary = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"),
                AgentSettings.get("email"));
        primary.folders.remove("8");
        server = new ExchangeServer("shared", "password2", "shared@example.test");
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Call the plumber");
        server.addItem(7, task);
        Application app = startWithEwsAccount(primary.listen(0));
        EwsSyncTest.await(app, () -> Account2.count(app, TasksContract.Tasks.CONTENT_URI, null, null) == 1);
        // Its account mailbox sleeps (off peak) and its syncs started a minute ago, as the service records their starts
        long accountMailbox = EwsSyncTest.awaitSleepingOffPeak(app, 2);
        synchronized (ExchangeService.syncLock) {
            ExchangeService.lastStarted.computeIfPresent(accountMailbox, (mailbox, started) ->
                    started - ExchangeService.MIN_RESTART);
        }
        AccountInfoActivity infoScreen = Robolectric.buildActivity(AccountInfoActivity.class, new Intent(app,
                AccountInfoActivity.class).putExtra("account", EmailAccount.getAccountById(app, 2))).setup().get();
        infoScreen.findViewById(ResourceIds3.delete_account).performClick();
        EmailSettingsActivityTest.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EmailSettingsActivityTest.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EwsSyncTest.await(app, () -> EmailAccount.getAccountById(app, 2) == null);
        long deleted = System.currentTimeMillis();
        EwsSyncTest.await(app, () -> System.currentTimeMillis() - deleted > 5000);
        assertEquals(0, Account2.count(app, TasksContract.Tasks.CONTENT_URI, null, null));
        assertEquals(0, Account2.count(app, ContactsContract2.AccountsContract.CONTENT_URI, "account_name=?",
                new String[] {"shared@example.test"}));
        assertEquals(0, Account2.count(app, Mailbox2.CONTENT_URI, "accountKey=?", new String[] {"2"}));
        synchronized (ExchangeService.syncLock) {
            assertTrue(ExchangeService.syncTasks.values().stream().noneMatch(t -> t.account.id == 2));
        }
    }

    /**
     * Off peak (the primary's battery saver saved without peak hours), a policy account configured in Manage accounts
     * takes the saver and holds its push folders from its first sync: its account mailbox sleeps.
     */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void anAccountConfiguredOffPeakHoldsItsPushFoldersFromItsFirstSync() throws Exception {
        server = new ExchangeServer("shared", "password2", "shared@example.test");
        Application app = startWithEwsAccount(0, primary -> {
            EwsSyncTest.saveBatterySaver(primary, 1, "{\"mIsEnabled\":true,\"mDays\":[]}");
            EwsSyncTest.await(primary, () -> BatterySaverHandlerThread.isOffPeak(1));
        });
        EwsSyncTest.awaitSleeping(app, 2);
    }

    private Application startWithEwsAccount(int port) throws Exception {
        return startWithEwsAccount(port, app -> { });
    }

    /**
     * The start (the agent's account at the port, 0: a new server), the user's step before (on the primary), then
     * Manage accounts configures the policy's.
     */
    private Application startWithEwsAccount(int port, Before before) throws Exception {
        System.setProperty(POLICY_ACCOUNT + "emailAddress", "shared@example.test");
        System.setProperty(POLICY_ACCOUNT + "host", "127.0.0.1:" + server.listen(0));
        System.setProperty(POLICY_ACCOUNT + "ssl", "false");
        System.setProperty(POLICY_ACCOUNT + "userName", "shared");
        Application app = start(port);
        before.run(app);
        ConfigureAccountActivity configure = configure(ManageAccountsActivity.UnconfiguredAccountItem.class);
        configure.password.setText("password2");
        configure.findViewById(ResourceIds3.configure_account).performClick();
        EwsSyncTest.await(app, () -> EmailAccount.getAllAccounts(app).size() == 2);
        return app;
    }

    /** The program's start, with the agent's account on the Exchange server stand-in (at the port; 0: a new one). */
    private static Application start(int port) throws Exception {
        System.setProperty("agent.server", "127.0.0.1:" + (port == 0 ? StartRunner.startExchange(0) : port));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);
        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));
        return app;
    }

    private interface Before {
        void run(Application app) throws Exception;
    }

    /** Manage accounts: the user taps the row of the given kind, which opens the configuration screen. */
    private static ConfigureAccountActivity configure(Class<?> rowKind) throws Exception {
        ManageAccountsActivity manage = Robolectric.buildActivity(ManageAccountsActivity.class).setup().get();
        MailApp.idleUntil(() -> manage.adapter.getCount() > 0);
        int row = -1;
        for (int i = 0; i < manage.adapter.getCount(); i++) {
            if (rowKind.isInstance(manage.adapter.getItem(i))) {
                row = i;
            }
        }
        assertTrue("no row of the policy's account", row >= 0);
        manage.listView.performItemClick(null, row, row);
        return Robolectric.buildActivity(ConfigureAccountActivity.class, shadowOf(manage).getNextStartedActivity())
                .setup().get();
    }
}
