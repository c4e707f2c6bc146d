/*
 * Robolectric tests that give the email content provider one default account with an inbox and a
 * trash mailbox before each test, then drive the mail screens and check their lists, message
 * views, dialogs and the stored rows. The helpers mailbox and message write rows straight into the
 * provider. start runs the launcher's chain of activities until EmailActivity is on top. settle
 * alternates real sleeps with main-looper time so that background loads and the work they post
 * both finish. rows and find walk the window's view tree and collect only shown views. Most tests
 * change the provider directly, then assert on the views or read a column back with getColumnLong.
 */
package com.zalrenex.maas360.email.activity;

import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListFragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.androidbase.app.docs.MaaS360DocumentViewerDelegatorActivity;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.emailcommon.service.GoogleDriveSignInReceiver;
import com.zalrenex.maas360.email.service.UpgradeToConversationService;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Account2;
import unnamed.MailPreferences;
import unnamed.AppContext;
import unnamed.EmailAccount;
import unnamed.GoogleSignInPage;
import unnamed.KeystoreHolder;
import unnamed.Mailbox2;
import unnamed.MailboxUtilities;
import unnamed.MessageListItem;
import unnamed.ReadyApp;
import unnamed.ResourceIds3;
import unnamed.SearchQuery;
import unnamed.ViewIds;

// J9/J12: the app's start opens the mail of the default account: the inbox lists the provider's
// messages, and a tap on one shows it.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class, qualifiers = "h800dp")
public class EmailActivityTest {

    Application app;
    EmailAccount account;
    /**
     * Row ids of the two mailboxes that setUp creates for the account; tests pass them as
     * mailboxKey values and compare moved messages against them.
     */
    long inbox;
    long trash;

    /**
     * Writes one mailbox row and returns the id that save assigns. Both displayName and serverId
     * take the name, so two mailboxes with the same name get the same serverId. Callers pass the
     * type they pair with each name, for example 0 for the inbox and 6 for the trash.
     */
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
    static long message(Application app, long accountId, long mailboxId, String from, String subject, String text,
            Account2.CalendarAttachment... attachments) throws Exception {
        Account2.EmailMessage2 m = new Account2.EmailMessage2();
        m.accountKey = accountId;
        m.mailboxKey = mailboxId;
        m.fromList = from;
        m.displayName = from;
        m.subject = subject;
        m.threadTopic = subject;
        // snippet and text both take the same string, so the list row and the shown body both
        // carry the text that the tests look for.
        m.snippet = text;
        m.text = text;
        m.timeStamp = System.currentTimeMillis();
        m.flagLoaded = 1;
        // The serverId comes from the subject's hash code, so two messages with the same subject
        // get the same serverId.
        m.serverId = "1:" + subject.hashCode();
        // The attachment flag is true only when at least one attachment is passed; the varargs are
        // copied into a mutable list below.
        m.flagAttachment = attachments.length > 0;
        m.attachments = new ArrayList<Account2.CalendarAttachment>(Arrays.asList(attachments));
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        m.addSaveOps(ops);
        // The returned id is parsed from the URI of the batch's first result, which this helper
        // takes to be the message row. A failing operation makes applyBatch throw.
        return ContentUris.parseId(app.getContentResolver().applyBatch(EmailProvider.AUTHORITY, ops)[0].uri);
    }

    /**
     * Depth-first, in tree order: a view is added when it is of the type and isShown, which also
     * requires its ancestors to be visible. The walk still enters hidden groups, but their
     * children fail isShown. The list passed in is filled and returned, so callers pass a new
     * list, and get(0) is the first shown match.
     */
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


    /** The mail store as the first sync leaves it, and the user's grants of the first start. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The key store, as the app opens it at its start.
        ((AppContext) app).keystoreHolder = new KeystoreHolder(app);
        // Registers the provider under its authority so that both the helpers and the screens
        // reach the same store through the content resolver.
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALENDAR", "android.permission.GET_ACCOUNTS",
                "android.permission.POST_NOTIFICATIONS", "android.permission.READ_EXTERNAL_STORAGE");
        // No sync service runs here: the screens' requests to it are not bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ExchangeService.class));
        // The default account is the one the app's start opens; every test's rows belong to it.
        account = new EmailAccount();
        account.displayName = "user@example.com";
        account.emailAddress = "user@example.com";
        account.isDefault = true;
        account.save(app);
        inbox = mailbox(app, account.id, "Inbox", 0);
        trash = mailbox(app, account.id, "Trash", 6);
    }

    /** Starts the app from its launcher and returns the mail screen it reaches. */
    EmailActivity start() throws Exception {
        // The launcher chain gets at most 2 seconds. If it ends elsewhere, the assertion message
        // names the activity that was on top.
        Intent launcher = StartRunner.launcher(app);
        Activity top = StartRunner.runActivities(app, launcher, Duration.ofSeconds(2));
        assertTrue(String.valueOf(top), top instanceof EmailActivity);
        return (EmailActivity) top;
    }

    /** Lets the main looper and the background work run for a while. */
    static void settle() throws InterruptedException {
        // 40 rounds of a 25 ms real sleep and 100 ms of looper time come to about 1 s of wall time
        // and 4 s of main-looper time. The sleeps let background threads run, and the idling
        // delivers what they post back.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Only the message rows shown in the activity's window, in tree order.
     */
    static List<MessageListItem> rows(Activity activity) {
        return find(activity.getWindow().getDecorView(), MessageListItem.class, new ArrayList<MessageListItem>());
    }

    @Test
    public void theInboxListsTheMessagesOfTheProvider() throws Exception {
        message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        message(app, account.id, trash, "old@example.com", "Thrown away", "Gone.");

        EmailActivity activity = start();
        List<MessageListItem> rows = rows(activity);
        // The trash message is left out: the inbox shows only its own single row.
        assertEquals(1, rows.size());
        assertEquals("Quarterly review", rows.get(0).subject);
    }

    @Test
    public void theListFollowsAMessageThatArrivesAndOneMarkedRead() throws Exception {
        EmailActivity activity = start();
        // The list starts empty, so the row seen later can only come from the insert made after
        // the screen is open.
        assertEquals(0, rows(activity).size());

        long id = message(app, account.id, inbox, "ops@example.com", "Server window", "Tonight at nine.");
        // The screen is not restarted: the row must appear from the provider's change alone, once
        // settle has let the reload run.
        settle();
        assertEquals(1, rows(activity).size());
        assertFalse(rows(activity).get(0).read);

        // The read flag is changed through the Controller rather than the provider, and the
        // existing row must update.
        Controller.getInstance(app).setMessageRead(id, true);
        settle();
        assertTrue(rows(activity).get(0).read);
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
        // The body is checked through the data last passed to the WebView's loadDataWithBaseURL,
        // which is the markup handed to it, not rendered text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("See you at ten."));
    }

    @Test
    public void aTapOnAnHtmlMessageShowsItsText() throws Exception {
        // The plain text is empty, so the only body text the view can show is the HTML written
        // into the message's body row below.
        long id = message(app, account.id, inbox, "news@example.com", "Release notes", "");
        ContentValues html = new ContentValues();
        html.put("htmlContent", "<html><body><p>Read the <a href=\"https://example.com/notes\">notes</a>.</p></body></html>");
        app.getContentResolver().update(Account2.MessageBodies.CONTENT_URI, html, "messageKey=?",
                new String[] {Long.toString(id)});

        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();

        WebView body = find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        // The anchor must reach the WebView with its markup intact, not reduced to plain text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Read the <a href=\"https://example.com/notes\">notes</a>."));
    }

    @Test
    public void deletingTheShownMessageMovesItToTheTrash() throws Exception {
        long id = message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();

        // clickMenuItem returns true only when the delete item was found and handled; the
        // confirmation dialog then appears as the latest dialog.
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds3.delete));
        settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // After confirming, the row still exists with its mailboxKey pointing at the trash
        // mailbox.
        assertEquals(trash, Account2.EmailMessage2.getColumnLong(app, id, "mailboxKey"));
    }

    @Test
    public void theSearchFromTheMenuListsTheMessagesThatMatch() throws Exception {
        message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        message(app, account.id, inbox, "team@example.com", "Lunch on Friday", "Pizza.");
        EmailActivity list = start();
        assertEquals(2, rows(list).size());

        assertTrue(shadowOf(list).clickMenuItem(ResourceIds3.action_search));
        // Robolectric only records the started intent. The search screen is built by hand from
        // that intent, so its action must be ACTION_SEARCH.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, search).setup().get();
        settle();
        SearchView field = find(activity.getWindow().getDecorView(), SearchView.class, new ArrayList<SearchView>()).get(0);
        // The query is set without submitting; after settle the list must already be narrowed, so
        // the filter follows the typed text. "team" matches only the lunch message.
        field.setQuery("team", false);
        settle();

        List<MessageListItem> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Lunch on Friday", rows.get(0).subject);

        // "Search in": the subject (the third column of the list).
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds3.action_search_filter));
        settle();
        AlertDialog columns = (AlertDialog) ShadowDialog.getLatestDialog();
        columns.getListView().performItemClick(null, 2, 2);
        // With the search column switched to the subject, "review" matches only "Quarterly
        // review".
        field.setQuery("review", false);
        settle();
        rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Quarterly review", rows.get(0).subject);
    }

    @Test
    public void anAccountWithoutItsInboxWaitsForTheFirstSyncThenOpensTheMail() throws Exception {
        // The account loses its inbox, which makes the start stop at the waiting screen instead of
        // the mail screen.
        app.getContentResolver().delete(Mailbox2.CONTENT_URI, "_id=?", new String[] {Long.toString(inbox)});
        Intent launcher = StartRunner.launcher(app);
        Activity wait = StartRunner.runActivities(app, launcher, Duration.ofSeconds(2));
        assertTrue(String.valueOf(wait), wait instanceof WaitingForSyncActivity);
        // A second Welcome is built from the launcher intent so that its startActivityForResult
        // request can be captured and answered later.
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launcher).setup().get();
        Intent request = shadowOf(welcome).getNextStartedActivityForResult().intent;

        // The folder sync brings the inbox.
        mailbox(app, account.id, "Inbox", 0);
        settle();
        // Once the recreated inbox is seen after settle, the waiting screen sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
        // Delivers that result to Welcome against its own request, as the return from the waiting
        // screen would; Welcome must then start EmailActivity.
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(EmailActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMailboxShortcutOpensThatMailbox() throws Exception {
        // Only the trash holds a message, so a shortcut that opens the trash is the only one that
        // shows exactly one row.
        message(app, account.id, trash, "old@example.com", "Thrown away", "Gone.");
        ShortcutPicker picker = Robolectric.buildActivity(ShortcutPicker.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListFragment list = (ListFragment) picker.getFragmentManager().findFragmentById(ResourceIds3.shortcut_list);
        // Two picks in turn on the picker's list, at positions 0 and 1. The picker then finishes
        // with the shortcut intent in EXTRA_SHORTCUT_INTENT of its result.
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf(list.getListView()).performItemClick(1);
        assertTrue(picker.isFinishing());
        Intent shortcut = shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // The launcher's shortcut, tapped.
        Activity top = StartRunner.runActivities(app, shortcut, Duration.ofSeconds(2));
        assertTrue(String.valueOf(top), top instanceof EmailActivity);
        List<MessageListItem> rows = rows(top);
        assertEquals(1, rows.size());
        assertEquals("Thrown away", rows.get(0).subject);
    }

    @Test
    public void aFolderSwitchedToAutoSyncTakesTheAccountsInterval() throws Exception {
        // The account's interval is set to 15 first; enabling auto sync on the folder must copy
        // this value.
        ContentValues interval = new ContentValues();
        interval.put("syncInterval", 15);
        account.update(app, interval);
        long projects = mailbox(app, account.id, "Projects", 1);
        EmailActivity list = start();

        AutoSyncActivity activity = Robolectric.buildActivity(AutoSyncActivity.class,
                EmailActivity.createAutoSyncIntent(list, account.id)).setup().get();
        settle();
        CheckBox projectsSwitch = null;
        // Finds the TextView reading "Projects" and takes the first shown CheckBox under its
        // parent row. With no such row, projectsSwitch stays null.
        for (TextView row : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if ("Projects".contentEquals(row.getText())) {
                projectsSwitch = find((View) row.getParent(), CheckBox.class, new ArrayList<CheckBox>()).get(0);
            }
        }
        projectsSwitch.performClick();
        // Saving through the menu must finish the screen and write both the enabled flag and the
        // copied interval of 15 to the mailbox row.
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds3.save_auto_sync_action));
        settle();

        assertTrue(activity.isFinishing());
        Mailbox2 saved = Mailbox2.getMailboxById(app, projects);
        assertTrue(saved.userEnabledAutoSync);
        assertEquals(15, saved.syncInterval);
    }

    @Test
    public void theUpgradeToConversationsGroupsTheMessagesByTopic() throws Exception {
        // "Budget" and "Re: Budget" are expected to share one conversation, while "Lunch" gets its
        // own.
        long budget = message(app, account.id, inbox, "boss@example.com", "Budget", "Numbers.");
        long reply = message(app, account.id, inbox, "team@example.com", "Re: Budget", "Agreed.");
        long lunch = message(app, account.id, inbox, "team@example.com", "Lunch", "Pizza.");
        // Messages as a database from before conversations holds them.
        ContentValues noTopic = new ContentValues();
        // Clearing the topics and conversation ids and deleting every conversation row leaves only
        // the subjects to group by, and the preference flag marks the build as pending.
        noTopic.putNull("threadTopic");
        noTopic.putNull("conversationId");
        app.getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, noTopic, null, null);
        app.getContentResolver().delete(Account2.Conversation.CONTENT_URI, null, null);
        MailPreferences.getInstance(app).setConversationBuildRequired(true);
        // The host counts a bind as a start: the screen's bind is not served, so only a start runs the build.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpgradeToConversationService.class));

        Intent launcher = StartRunner.launcher(app);
        // The launcher's chain gets 1 second and must stop on the upgrade screen.
        Activity top = StartRunner.runActivities(app, launcher, Duration.ofSeconds(1));
        assertTrue(String.valueOf(top), top instanceof UpgradeToConversationActivity);

        // The screen started the service that builds them (the database upgrade can't on S and later).
        for (int i = 0; i < 100 && MailPreferences.getInstance(app).isConversationBuildRequired(); i++) {
            Thread.sleep(50);
        }
        assertFalse(MailPreferences.getInstance(app).isConversationBuildRequired());
        long budgetConversation = Account2.EmailMessage2.getColumnLong(app, budget, "conversationId");
        // Same conversation id for the reply, a different one for the lunch message.
        assertEquals(budgetConversation, Account2.EmailMessage2.getColumnLong(app, reply, "conversationId"));
        assertTrue(budgetConversation != Account2.EmailMessage2.getColumnLong(app, lunch, "conversationId"));
    }

    @Test
    public void theUnreadFilterKeepsTheUnreadMessages() throws Exception {
        long read = message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        message(app, account.id, inbox, "team@example.com", "Lunch on Friday", "Pizza.");
        ContentValues seen = new ContentValues();
        seen.put("flagRead", 1);
        // Marks only the first message read, straight in the provider.
        app.getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, seen, "_id=?", new String[] {Long.toString(read)});
        // The inbox as the start opens it, kept to play its lifecycle.
        ActivityController<EmailActivity> inbox = Robolectric.buildActivity(EmailActivity.class, start().getIntent()).setup();
        settle();
        EmailActivity list = inbox.get();
        assertEquals(2, rows(list).size());

        // The filter screen is only recorded as started; the inbox is paused and stopped as if
        // covered, and the filter screen is built from the recorded intent.
        assertTrue(shadowOf(list).clickMenuItem(ResourceIds3.action_filter));
        Intent filters = shadowOf(app).getNextStartedActivity();
        inbox.pause().stop();
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, filters).setup().get();
        // Checks the first shown CheckBox of the filter screen and saves; the test expects this to
        // keep only unread messages.
        find(activity.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>()).get(0).performClick();
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds3.save_filter_action));
        settle();
        // Returning through restart, start and resume is what lets the list reload under the saved
        // filter.
        inbox.restart().start().resume();
        settle();

        List<MessageListItem> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("Lunch on Friday", rows.get(0).subject);
    }

    @Test
    public void clearingTheFilterShowsEveryMessageAtOnce() throws Exception {
        long read = message(app, account.id, inbox, "boss@example.com", "Board minutes", "Attached.");
        message(app, account.id, inbox, "team@example.com", "Team outing", "Bowling.");
        ContentValues seen = new ContentValues();
        seen.put("flagRead", 1);
        app.getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, seen, "_id=?", new String[] {Long.toString(read)});
        ContentValues unreadOnly = new ContentValues();
        // Sets the inbox's filterFlags to 1 in the provider before the start; the start must then
        // show only the unread message.
        unreadOnly.put("filterFlags", 1);
        app.getContentResolver().update(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, inbox), unreadOnly, null, null);
        EmailActivity list = start();
        assertEquals(1, rows(list).size());

        list.findViewById(ViewIds.clear_filter).performClick();
        settle();
        // A single settle after clearing must bring back both rows.
        assertEquals(2, rows(list).size());
    }

    @Test
    public void theStartMakesTheChannelOfTheInfoNotifications() throws Exception {
        start();
        // The channel with id "M360INFO" must exist after the start alone, without any
        // notification being posted.
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("M360INFO") != null);
    }

    @Test
    public void aTapOnAnAttachmentOpensItThroughTheSecureViewerDelegator() throws Exception {
        Account2.CalendarAttachment report = new Account2.CalendarAttachment();
        report.fileName = "report.pdf";
        report.mimeType = "application/pdf";
        // The size, 4, matches the four bytes of "%PDF".
        report.size = 4;
        report.contentBytes = "%PDF".getBytes("US-ASCII");
        message(app, account.id, inbox, "boss@example.com", "Quarterly review", "Attached.", report);
        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();

        // The attachment list starts collapsed; expanding it is what shows the attachment row.
        activity.findViewById(ResourceIds3.attachments_collapsed).performClick();
        View row = activity.findViewById(ResourceIds3.message_view_attachment);
        assertTrue(texts(row).contains("report.pdf"));
        row.performClick();

        Intent view = shadowOf(app).getNextStartedActivity();
        // The started intent must resolve to the document viewer delegator activity and carry the
        // file name as an extra and the MIME type as its type.
        assertEquals(MaaS360DocumentViewerDelegatorActivity.class, StartRunner.resolve(app, view));
        assertEquals("report.pdf", view.getStringExtra("fileName"));
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aDriveLinkThatGoogleRefusesToSignInForEndsInTheDownloadError() throws Exception {
        String link = "https://drive.google.com/file/d/1AbC/view";
        message(app, account.id, inbox, "boss@example.com", "Quarterly review", "The sheet: " + link);
        // The sign-in page stands in for the browser, as an installed browser would be found.
        ComponentName page = new ComponentName(app, GoogleSignInPage.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        // A browsable VIEW filter for http and https, so that resolving a web link finds the
        // sign-in page.
        IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
        browsable.addCategory(Intent.CATEGORY_BROWSABLE);
        browsable.addDataScheme("http");
        browsable.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, browsable);
        // Replaces the app package's signatures with a single entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();

        // The link tapped in the body: its open download finds no file, so the sign-in starts.
        WebView body = find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        // true means the WebView client handles the Drive link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link));
        Intent management = null;
        // Up to 10 settle rounds, about 10 s of wall time, until the sign-in flow records a
        // started activity.
        for (int i = 0; i < 10 && management == null; i++) {
            settle();
            management = shadowOf(app).getNextStartedActivity();
        }
        ActivityController<AuthorizationManagementActivity> flow =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, management).setup();
        // The management activity starts the sign-in page; the page in turn starts the redirect,
        // and the redirect's data URI is taken from it.
        Intent request = shadowOf(flow.get()).getNextStartedActivity();
        Uri redirect = shadowOf(Robolectric.buildActivity(GoogleSignInPage.class, request).setup().get())
                .getNextStartedActivity().getData();
        // The response goes to the flow as a new intent while it is paused; resume then handles
        // it.
        flow.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, redirect)).resume();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is handed directly to a new receiver; after settle, the latest
        // dialog must show the download-failed message.
        new GoogleDriveSignInReceiver().onReceive(app, sent.get(sent.size() - 1));
        settle();

        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.google_drive_file_download_failed)));
    }

    @Test
    public void theAdvancedSearchResultListsTheMessagesOfItsCriteria() throws Exception {
        message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        message(app, account.id, inbox, "team@example.com", "Lunch on Friday", "Pizza.");
        EmailActivity list = start();

        // The search the assistant asks for: the messages from the team.
        SearchQuery query = new SearchQuery();
        query.mSearchFolderId = inbox;
        query.mFrom = "team";
        // With both time bounds at -1 and the sender "team" in the inbox, the search must match
        // only the lunch message.
        query.mStartTimeMillis = -1;
        query.mEndTimeMillis = -1;
        EmailActivity result = Robolectric.buildActivity(EmailActivity.class,
                EmailActivity.createSearchResultIntent(list, query, account.id)).setup().get();
        settle();

        List<MessageListItem> rows = rows(result);
        assertEquals(1, rows.size());
        assertEquals("Lunch on Friday", rows.get(0).subject);
    }

    @Test
    public void movingTheShownMessagePutsItInTheChosenFolder() throws Exception {
        long id = message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        long projects = mailbox(app, account.id, "Projects", 1);
        // The folder flags and tree, as the folder sync sets them up.
        MailboxUtilities.updateFolderHierarchy(app, "accountKey=" + account.id);
        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();

        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds3.move));
        settle();
        View folders = ShadowDialog.getLatestDialog().findViewById(ResourceIds3.nav_recycler_view);
        // The move dialog's folder list must start with "Projects", so the first shown TextView
        // tapped below is that folder.
        assertTrue(texts(folders).startsWith("Projects\n"));
        find(folders, TextView.class, new ArrayList<TextView>()).get(0).performClick();
        settle();

        // The message row now points at the Projects mailbox.
        assertEquals(projects, Account2.EmailMessage2.getColumnLong(app, id, "mailboxKey"));
    }

    @Test
    public void leavingAMessageMarksItReadUnlessTheUserMarkedItUnread() throws Exception {
        long id = message(app, account.id, inbox, "boss@example.com", "Quarterly review", "See you at ten.");
        EmailActivity activity = start();
        rows(activity).get(0).performClick();
        settle();
        // Going back from the shown message must write flagRead as 1.
        activity.onBackPressed();
        settle();
        assertEquals(1, Account2.EmailMessage2.getColumnLong(app, id, "flagRead"));

        rows(activity).get(0).performClick();
        settle();
        // After the message is explicitly marked unread, flagRead must stay 0 and the message must
        // still be listed.
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds3.mark_unread));
        settle();
        assertEquals(0, Account2.EmailMessage2.getColumnLong(app, id, "flagRead"));
        assertEquals(1, rows(activity).size());
    }

    @Test
    public void aSyncThreadsReportStopsTheListsRefreshIndicator() throws Exception {
        EmailActivity activity = start();
        SwipeRefreshLayout swipe = find(activity.getWindow().getDecorView(), SwipeRefreshLayout.class,
                new ArrayList<SwipeRefreshLayout>()).get(0);
        swipe.setRefreshing(true); // the user pulled the list to refresh it
        // The sync service reports the inbox synced from the mailbox's sync thread
        FutureTask<Void> report = new FutureTask<Void>(() -> {
            Controller.getInstance(app).serviceCallback.onMailboxStatus(inbox, 0, 0);
            return null;
        });
        // get waits until the callback has run on the other thread and rethrows any failure it
        // raised. settle then runs the UI work that the report posted.
        new Thread(report, "Sync Inbox").start();
        report.get();
        settle();
        assertFalse(swipe.isRefreshing());
    }
}
