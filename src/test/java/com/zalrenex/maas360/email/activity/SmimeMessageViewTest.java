/*
 * Builds a default account from SmimeMessageTest's signing identity, stores a message received
 * from a signed MIME body in its inbox, launches the app and opens that message. The assertion
 * reads all text on screen and expects the localized notice that the signing certificate is valid
 * but untrusted.
 */
package com.zalrenex.maas360.email.activity;

import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Intent;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Account2;
import unnamed.ContextSingleton;
import unnamed.EmailAccount;
import unnamed.R;
import unnamed.ReadyApp;
import unnamed.SmimeMessageTest;

// A signed message, as the sync read it, shows its signature's state when the user opens it.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class SmimeMessageViewTest {

    @Test
    public void aSignedMessageShowsItsSignatureState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALENDAR", "android.permission.GET_ACCOUNTS",
                "android.permission.POST_NOTIFICATIONS", "android.permission.READ_EXTERNAL_STORAGE");
        // Binding the Exchange service fails, so no sync touches the stored message.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ExchangeService.class));
        // Clearing the static instance makes getInstance build one for this test's application
        // instead of reusing one from an earlier test.
        ContextSingleton.instance = null;
        EmailAccount account = SmimeMessageTest.alice(ContextSingleton.getInstance(app));
        account.displayName = account.emailAddress;
        account.isDefault = true;
        account.save(app);
        long inbox = EmailActivityTest.mailbox(app, account.id, "Inbox", 0);
        Account2.EmailMessage2 message = SmimeMessageTest.receive(app, account,
                SmimeMessageTest.signed(app, account, "See you at ten.\r\n"));
        // These fields place the received message in the account's inbox and fill what its list
        // row shows.
        message.accountKey = account.id;
        message.mailboxKey = inbox;
        message.displayName = message.fromList;
        message.subject = "Signed";
        message.timeStamp = System.currentTimeMillis();
        message.flagLoaded = 1;
        message.serverId = "1:1";
        // The save operations are collected into a list and applied as one batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        message.addSaveOps(ops);
        app.getContentResolver().applyBatch(EmailProvider.AUTHORITY, ops);

        Activity activity = StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), Duration.ofSeconds(2));
        // The list's loader may still run
        for (int i = 0; i < 5 && EmailActivityTest.rows(activity).isEmpty(); i++) {
            EmailActivityTest.settle();
        }
        // Up to five settles are allowed above; if no row has appeared by then, get(0) fails here.
        EmailActivityTest.rows(activity).get(0).performClick();
        EmailActivityTest.settle();

        // All text in the window, also used as the failure message so a miss shows what was drawn.
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains(app.getString(R.string.smime_signing_sign_cert_valid_untrusted)));
    }
}
