/*
 * Drives the mail app through two ways of reaching the message file view, which renders a mail
 * stored as a file: from an .eml attachment of a synced message, and from a mail file another app
 * hands over with a view intent. Both tests first call account, which prepares the key store,
 * provider and permissions the screens need. Robolectric records each activity start instead of
 * running it, so the tests take the started intents one by one with getNextStartedActivity, in the
 * order they were started.
 */
package com.zalrenex.maas360.email.activity;

import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.androidbase.app.docs.MaaS360DocumentViewerDelegatorActivity;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Account2;
import unnamed.AppContext;
import unnamed.EmailAccount;
import unnamed.EncryptedInputStream;
import unnamed.KeystoreHolder;
import unnamed.MessageSyncHelper;
import unnamed.ReadyApp;
import unnamed.ResourceIds3;

// A mail attached to a mail (.eml) opens, from the message's attachment row through the viewer delegator, in the
// message file view, which shows its subject and body.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class, qualifiers = "h800dp")
public class MessageFileViewTest {

    /**
     * Gives the application a key store, registers the email provider, grants the permissions the
     * screens ask for and saves one default account; the second test calls it only for these
     * effects and ignores the account it returns.
     */
    static EmailAccount account(Application app) {
        ((AppContext) app).keystoreHolder = new KeystoreHolder(app);
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.READ_CALENDAR",
                "android.permission.GET_ACCOUNTS", "android.permission.POST_NOTIFICATIONS");
        // Binding the Exchange service fails instead of starting it, so no sync runs against the
        // account during the test.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ExchangeService.class));
        EmailAccount account = new EmailAccount();
        account.displayName = "user@example.com";
        account.emailAddress = "user@example.com";
        account.isDefault = true;
        account.save(app);
        return account;
    }

    @Test
    public void anAttachedMailOpensInTheMessageFileView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = account(app);
        long inbox = EmailActivityTest.mailbox(app, account.id, "Inbox", 0);
        long id = EmailActivityTest.message(app, account.id, inbox, "boss@example.com", "Fwd: minutes", "Attached.");
        // The attached mail, as the sync stores a message's attachment: its file, encrypted
        byte[] eml = ("From: Ann <ann@example.com>\r\nTo: user@example.com\r\nSubject: Board minutes\r\n"
                + "Content-Type: text/plain; charset=us-ascii\r\n\r\nThe board met at nine.\r\n").getBytes("US-ASCII");
        // The attachment is tied to the message saved just above, read back by its id.
        MessageSyncHelper.saveMimeAttachment(app, account, Account2.EmailMessage2.getMessageById(app, id), "minutes.eml",
                "message/rfc822", new ByteArrayInputStream(eml), false, null, false);

        // The activity runActivities returns must be the mail screen, or the cast fails.
        EmailActivity mail = (EmailActivity) StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));
        // The inbox holds one message, so the first row is the forwarded one; settle then lets its
        // view load.
        EmailActivityTest.rows(mail).get(0).performClick();
        EmailActivityTest.settle();
        // The attachment list starts collapsed and must be opened before its row can be clicked.
        mail.findViewById(ResourceIds3.attachments_collapsed).performClick();
        mail.findViewById(ResourceIds3.message_view_attachment).performClick();
        // The attachment click starts the viewer delegator first; that start is run here, and the
        // delegator in turn starts the real viewer, whose intent is read next.
        Intent delegate = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MaaS360DocumentViewerDelegatorActivity.class, delegate).setup();
        Intent view = shadowOf(app).getNextStartedActivity();
        // The viewer intent must resolve to the message file view and no other activity.
        assertEquals(MessageFileView.class, StartRunner.resolve(app, view));

        MessageFileView file = Robolectric.buildActivity(MessageFileView.class, view).setup().get();
        EmailActivityTest.settle();
        View root = file.getWindow().getDecorView();
        // The failure message is the screen's whole text, so a miss shows what was drawn instead
        // of the subject.
        assertTrue(texts(root), texts(root).contains("Board minutes\n"));
        // The body is the first WebView in the view tree; its text is checked through what the
        // shadow recorded from the last loadDataWithBaseURL call.
        WebView body = EmailActivityTest.find(root, WebView.class, new ArrayList<WebView>()).get(0);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("The board met at nine."));
    }

    // A mail file that another app opens shows its attachment, which opens with its bytes.
    @Test
    public void aMailFilesAttachmentOpensWithItsBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account(app);
        // A two-part mail with a plain text body and a plan.txt attachment, written to the cache
        // directory as a file another app would offer.
        File eml = new File(app.getCacheDir(), "trip.eml");
        Files.write(eml.toPath(), ("From: ann@example.com\r\nSubject: Trip\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nSee the plan.\r\n--b\r\nContent-Type: text/plain; name=plan.txt\r\n"
                + "Content-Disposition: attachment; filename=plan.txt\r\n\r\nDay one: the coast.\r\n--b--\r\n").getBytes("US-ASCII"));
        // A view intent with a file URI and the message/rfc822 type, as another app sends it.
        Activity file = StartRunner.runActivities(app,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(eml), "message/rfc822"), Duration.ofSeconds(2));
        file.findViewById(ResourceIds3.attachments_collapsed).performClick();
        file.findViewById(ResourceIds3.message_view_attachment).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // Bytes read through the URI are wrapped in a decrypting stream built from the intent's
        // encryption info, so plain text comes out only if the two belong together.
        InputStream in = new EncryptedInputStream(app.getContentResolver().openInputStream(
                open.getParcelableExtra("decryptedContentUri")), open.getParcelableExtra("ENCRYPTION_INFO"));
        // trim drops the CRLF that ends the part's content.
        assertEquals("Day one: the coast.", new String(in.readAllBytes(), "US-ASCII").trim());
    }
}
