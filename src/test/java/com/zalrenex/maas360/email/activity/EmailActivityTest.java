package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Account2;
import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.MessageListItem;
import unnamed.ReadyApp;
import unnamed.ResourceIds3;

// J9/J12: the app's start opens the mail of the default account: the inbox lists the provider's
// messages, and a tap on one shows it.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class EmailActivityTest {

    Application app;
    EmailAccount account;
    long inbox;
    long trash;

    static long mailbox(Application app, long accountId, String name, int type) {
        Mailbox2 box = new Mailbox2();
        box.displayName = name;
        box.serverId = name;
        box.accountKey = accountId;
        box.type = type;
        box.save(app);
        return box.id;
    }

    /** A message as the sync writes it: the row with its body, in one batch. */
    static long message(Application app, long accountId, long mailboxId, String from, String subject, String text)
            throws Exception {
        Account2.EmailMessage2 m = new Account2.EmailMessage2();
        m.accountKey = accountId;
        m.mailboxKey = mailboxId;
        m.fromList = from;
        m.displayName = from;
        m.subject = subject;
        m.snippet = text;
        m.text = text;
        m.timeStamp = System.currentTimeMillis();
        m.flagLoaded = 1;
        m.serverId = "1:" + subject.hashCode();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        m.addSaveOps(ops);
        return ContentUris.parseId(app.getContentResolver().applyBatch(EmailProvider.AUTHORITY, ops)[0].uri);
    }

    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : find(view, TextView.class, new ArrayList<TextView>())) {
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    /** The mail store as the first sync leaves it, and the user's grants of the first start. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALENDAR", "android.permission.GET_ACCOUNTS",
                "android.permission.POST_NOTIFICATIONS", "android.permission.READ_EXTERNAL_STORAGE");
        // No sync service runs here: the screens' requests to it are not bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ExchangeService.class));
        account = new EmailAccount();
        account.displayName = "user@example.com";
        account.emailAddress = "user@example.com";
        account.isDefault = true;
        account.save(app);
        inbox = mailbox(app, account.id, "Inbox", 0);
        trash = mailbox(app, account.id, "Trash", 6);
    }

    @After
    public void tearDown() {
        EmailProvider.closeDatabases();
    }

    /** Starts the app from its launcher and returns the mail screen it reaches. */
    EmailActivity start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Activity top = StartRunner.runActivities(app, launcher, Duration.ofSeconds(2));
        assertTrue(String.valueOf(top), top instanceof EmailActivity);
        return (EmailActivity) top;
    }

    /** Lets the main looper and the background work run for a while. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static List<MessageListItem> rows(Activity activity) {
        return find(activity.getWindow().getDecorView(), MessageListItem.class, new ArrayList<MessageListItem>());
    }

    @Test
    public void theInboxListsTheMessagesOfTheProvider() throws Exception {
        message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        message(app, account.id, trash, "old@example.com", "Thrown away", "Gone.");

        EmailActivity activity = start();
        List<MessageListItem> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Quarterly review", rows.get(0).subject);
    }

    @Test
    public void aTapOnAMessageShowsItsSubjectAndBody() throws Exception {
        message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");

        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();

        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).contains("Quarterly review\n"));
        WebView body = find(root, WebView.class, new ArrayList<WebView>()).get(0);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("See you at ten."));
    }

    @Test
    public void deletingTheShownMessageMovesItToTheTrash() throws Exception {
        long id = message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();

        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds3.delete));
        settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(trash, Account2.EmailMessage2.getColumnLong(app, id, "mailboxKey"));
    }
}
