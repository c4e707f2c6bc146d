package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalrenex.maas360.email.activity.setup.AccountSettings;

import exchangeserver.ExchangeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AccountConfig;
import unnamed.EmailAccount;
import unnamed.MailApp;
import unnamed.ResourceIds3;

@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class ManageAccountsActivityTest {

    public ExchangeServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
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
}
