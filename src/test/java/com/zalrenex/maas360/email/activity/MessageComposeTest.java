/*
 * Robolectric tests of the compose screen. Each test saves an account, either local only or
 * pointed at an ExchangeServer on a local port, and opens MessageCompose from the intent that the
 * reply, forward, share or new-message path starts. It then feeds the body through the rich
 * editor's JavaScript bridge, sends, and checks either the outbox rows or the MIME that the server
 * holds. startSync must run before each test so that the Controller's bind to ExchangeService
 * reaches a live instance. closeProvider undoes that setup so the next test builds its own
 * controller. waitFor, outbox and the SharedFiles provider are shared by several tests.
 */
package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.zalrenex.maas360.android.control.contacts.ui.activities.SelectEmailAddressActivity;
import com.zalrenex.maas360.android.richtexteditor.RichWebView;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.exchange.ExchangeService;

import exchangeserver.ExchangeServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Account2;
import unnamed.AppContext;
import unnamed.ContactListFragment;
import unnamed.ContactPickerFragment;
import unnamed.ContactSyncAdapterTest;
import unnamed.ContactsContract2;
import unnamed.EmailAccount;
import unnamed.KeystoreHolder;
import unnamed.MailApp;
import unnamed.ResourceIds3;

// J13: the compose screen, opened as the message view opens it to reply, sends the reply through
// the controller into the account's outbox; the addresses picked in its recipient picker go into
// the recipient field; a file another app shares, and the attachment of a forwarded message, reach
// the Exchange server stand-in with the message the outbox sends.
@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class MessageComposeTest {

    /**
     * Created in startSync and destroyed in closeProvider, so each test gets its own service
     * instance.
     */
    ServiceController<ExchangeService> sync;
    /**
     * Set only by tests that talk to a server; closeProvider stops it only when it is not null.
     */
    ExchangeServer server;

    @Before
    public void startSync() {
        Context context = RuntimeEnvironment.getApplication();
        // the key store, as the app opens it at its start (the mail's attachments are kept encrypted with its keys)
        ((AppContext) context).keystoreHolder = new KeystoreHolder(context);
        // the sync service the controller binds
        sync = Robolectric.buildService(ExchangeService.class).create();
        // Registers the binder this service's onBind returns under its component name, so a
        // bindService call for ExchangeService gets this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ExchangeService.class), sync.get().onBind(new Intent(context, ExchangeService.class)));
    }

    @After
    public void closeProvider() {
        // The service is destroyed before Controller.instance is cleared below.
        sync.destroy();
        if (server != null) {
            server.stop();
        }
        // the controller holds this test's app and its binding to the service
        Controller.instance = null;
        MailApp.reset();
    }

    /**
     * Polls the condition at most 100 times with a 50 ms sleep between polls, which is about 5
     * seconds in all, and idles the main looper on each round so that work posted there can make
     * the condition true. It returns silently on timeout, so the caller's asserts report the
     * failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs the main-thread work queued by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects messages whose mailbox has the outbox type, through a subquery on Mailbox. Index 0
     * is toList, 1 is subject and 2 is _id, as the reply test reads them. The caller closes the
     * cursor.
     */
    static Cursor outbox(Context context) {
        return context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, new String[] {"toList", "subject", "_id"},
                "mailboxKey in (select _id from Mailbox where type=?)", new String[] {Integer.toString(Controller.TYPE_OUTBOX)}, null);
    }

    @Test
    public void replyIsSentThroughTheOutbox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        Account2.EmailMessage2 original = new Account2.EmailMessage2();
        original.accountKey = account.id;
        original.fromList = "bob@example.com";
        original.toList = "user1@example.test";
        original.subject = "Lunch";
        original.text = "Noon?";
        original.flagLoaded = 1;
        // The original's id, which the reply below opens, is read after this save.
        Controller.getInstance(context).saveToMailbox(original, 0);

        // The reply screen is started, not returned, so its intent is taken from the application's
        // list of started activities.
        MessageCompose.replyToMessage(context, original.id, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, started).setup().get();
        // The body is set only once the screen reports its draft loaded.
        waitFor(() -> compose.draftLoaded);
        // typed into the rich editor: its page reports the content through the editor bridge
        ((RichWebView.Bridge) shadowOf(compose.bodyEditor.getEditor()).getJavascriptInterface("editor"))
                .onContent("Yes, noon.<br>");
        // Runs any main-thread work the bridge call queued, before the send reads the body.
        shadowOf(Looper.getMainLooper()).idle();
        compose.sendMessage();
        // Each poll opens and closes its own outbox cursor.
        waitFor(() -> {
            try (Cursor c = outbox(context)) {
                return c.getCount() > 0;
            }
        });

        try (Cursor c = outbox(context)) {
            assertTrue(c.moveToFirst());
            // The reply is addressed to the original's sender.
            assertTrue(c.getString(0), c.getString(0).contains("bob@example.com"));
            assertEquals("Re: Lunch", c.getString(1));
            // Column 2 is the outbox row's _id, which keys the saved body.
            assertTrue(Account2.MessageBodies.load(context, c.getLong(2)).html.contains("Yes, noon."));
        }
    }

    @Test
    public void aSharedFileIsSentWithTheMessage() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        Application app = RuntimeEnvironment.getApplication();
        // listen(0) gives the server a free port, and the account is saved against that port.
        MailApp.saveServerAccount(app, server.listen(0));
        // Registers SharedFiles under the authority of the shared URI below, so the screen's reads
        // of that URI reach it.
        Robolectric.setupContentProvider(SharedFiles.class, "shared.test");
        // The intent another app sends when sharing: the stream URI, the recipients and the
        // subject.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, MessageCompose.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared.test/notes.txt"))
                .putExtra(Intent.EXTRA_EMAIL, new String[] {"bob@example.com"})
                .putExtra(Intent.EXTRA_SUBJECT, "Notes");
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, share).setup().get();
        waitFor(() -> compose.draftLoaded);
        shadowOf(compose).clickMenuItem(ResourceIds3.send);
        // Waits until exactly one item appears in the server folder that the asserts read.
        MailApp.idleUntil(() -> server.items(5).size() == 1);

        assertEquals(1, server.items(5).size());
        String mime = server.items(5).get(0).mimeText();
        // The file name comes from the provider's DISPLAY_NAME, which is the URI's last segment
        // "notes.txt". CONTENT is 21 bytes and encodes to 28 Base64 characters, well under the
        // MIME encoder's 76-character line, so the encoded text appears unbroken in the message.
        assertTrue(mime, mime.contains("Subject: Notes") && mime.contains("filename=\"notes.txt\"")
                && mime.contains(Base64.getMimeEncoder().encodeToString(SharedFiles.CONTENT)));
    }

    @Test
    public void aTypedMessageIsSentWithoutAnEmptyTextPart() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveServerAccount(app, server.listen(0));
        MessageCompose.openInAppCompose(app, account.id);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> compose.draftLoaded);
        // The trailing comma and space end the address as typed input would.
        compose.toField.append("dana@example.com, ");
        compose.subjectField.setText("Offsite");
        ((RichWebView.Bridge) shadowOf(compose.bodyEditor.getEditor()).getJavascriptInterface("editor"))
                .onContent("Bus leaves at eight.<br>");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compose).clickMenuItem(ResourceIds3.send);
        MailApp.idleUntil(() -> server.items(5).size() == 1);

        // The body the editor holds is HTML only: the message carries that part and no empty text part
        String mime = server.items(5).get(0).mimeText();
        assertTrue(mime, mime.contains("Content-Type: text/html") && !mime.contains("text/plain"));
    }

    @Test
    public void aQuickTextGoesIntoTheRichBodyOfANewMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        MessageCompose.openInAppCompose(context, account.id);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(() -> compose.draftLoaded);
        // The quick text goes into an empty new message.
        compose.insertText("On my way");

        String html = compose.bodyEditor.getHtml();
        // The text must open the body, wrapped in a left-to-right div and followed by two line
        // breaks.
        assertTrue(html, html.startsWith("<div dir=\"ltr\">On my way<br><br></div>"));
        // After the insert, the editor still takes typing.
        assertTrue(compose.bodyEditor.getEditor().isEditable());
    }

    @Test
    public void aForwardedAttachmentTheDeviceLacksIsFetchedAndSent() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        // addMessage returns the server's id for the message. The message is multipart: a plain
        // text part, then plan.txt encoded in Base64.
        String serverId = server.addMessage(2, "From: bob@example.com\r\nTo: user1@example.test\r\nSubject: Plan\r\n"
                + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nThe plan.\r\n"
                + "--b\r\nContent-Type: text/plain; name=\"plan.txt\"\r\nContent-Disposition: attachment; filename=\"plan.txt\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(SharedFiles.CONTENT)
                + "\r\n--b--\r\n");
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveServerAccount(app, server.listen(0));
        // the message as the sync leaves it: its attachment known by its file reference only
        Account2.EmailMessage2 original = new Account2.EmailMessage2();
        original.accountKey = account.id;
        original.serverId = serverId;
        original.fromList = "bob@example.com";
        original.subject = "Plan";
        original.text = "The plan.";
        original.flagLoaded = 1;
        original.flagAttachment = true;
        Controller.getInstance(app).saveToMailbox(original, 0);
        Account2.CalendarAttachment attachment = new Account2.CalendarAttachment();
        attachment.fileName = "plan.txt";
        // The only link between the attachment row and its bytes is this location, built from the
        // server id, so the send has to fetch the bytes.
        attachment.location = serverId + "/0";
        // Ties the attachment to the original, whose id was set by the save above.
        attachment.messageKey = original.id;
        attachment.accountKey = account.id;
        attachment.save(app);

        MessageCompose.forwardMessage(app, original.id);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The forward is ready only when the draft has loaded and the original's one attachment
        // has been carried over.
        MailApp.idleUntil(() -> compose.draftLoaded && compose.attachments.size() == 1);
        compose.toField.append("carol@example.com, ");
        ((RichWebView.Bridge) shadowOf(compose.bodyEditor.getEditor()).getJavascriptInterface("editor"))
                .onContent("For Thursday.<br>");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compose).clickMenuItem(ResourceIds3.send);
        MailApp.idleUntil(() -> server.items(5).size() == 1);

        assertEquals(1, server.items(5).size());
        String mime = server.items(5).get(0).mimeText();
        // The forward takes a "Fwd: " subject and must still hold the fetched attachment's name
        // and bytes.
        assertTrue(mime, mime.contains("Subject: Fwd: Plan") && mime.contains("filename=\"plan.txt\"")
                && mime.contains(Base64.getMimeEncoder().encodeToString(SharedFiles.CONTENT)));
        // the server reads the forward's own text, the first part of its multipart body
        assertTrue(mime, String.valueOf(new ExchangeServer.Mime(mime).html).contains("For Thursday."));
    }

    @Test
    public void aReplyReachesTheServerOnceWithItsTextAndTheOriginalsAndLeavesTheOutbox() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        server.addMessage(2, "From: bob@example.com\r\nTo: user1@example.test\r\nSubject: Lunch\r\n\r\nNoon at the pier?\r\n");
        Application app = RuntimeEnvironment.getApplication();
        MailApp.saveServerAccount(app, server.listen(0));
        // the message as the sync brings it from the server
        String[] lunch = {"Lunch"};
        // The service started in startSync syncs the account; the test waits until exactly one
        // "Lunch" message is on the device.
        MailApp.idleUntil(() -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "subject=?", lunch) == 1);
        long original;
        try (Cursor c = app.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, Account2.ID_PROJECTION,
                "subject=?", lunch, null)) {
            assertTrue(c.moveToFirst());
            // The synced message's id, which the reply opens.
            original = c.getLong(0);
        }

        MessageCompose.replyToMessage(app, original, false);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> compose.draftLoaded);
        ((RichWebView.Bridge) shadowOf(compose.bodyEditor.getEditor()).getJavascriptInterface("editor"))
                .onContent("Yes, at noon.<br>");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compose).clickMenuItem(ResourceIds3.send);
        String[] outbox = {Integer.toString(Controller.TYPE_OUTBOX)};
        // The same outbox selection that outbox() uses.
        String inOutbox = "mailboxKey in (select _id from Mailbox where type=?)";
        // Waits for both conditions together, so the asserts below see a single delivery and an
        // emptied outbox, not a state in between.
        MailApp.idleUntil(() -> server.items(5).size() == 1
                && Account2.count(app, Account2.EmailMessage2.CONTENT_URI, inOutbox, outbox) == 0);

        assertEquals(1, server.items(5).size());
        String html = new ExchangeServer.Mime(server.items(5).get(0).mimeText()).html;
        // The sent HTML carries the reply text and the quoted original text.
        assertTrue(html, html.contains("Yes, at noon.") && html.contains("Noon at the pier?"));
        assertEquals(0, Account2.count(app, Account2.EmailMessage2.CONTENT_URI, inOutbox, outbox));
    }

    /** A file another app shares: its name, size, type and bytes. */
    public static class SharedFiles extends ContentProvider {
        /**
         * Served by the provider, embedded in the forwarded test message, and compared in the
         * asserts.
         */
        static final byte[] CONTENT = "The minutes of Monday".getBytes(StandardCharsets.UTF_8);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(OpenableColumns.DISPLAY_NAME, uri.getLastPathSegment());
            row.add(OpenableColumns.SIZE, CONTENT.length);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File file = File.createTempFile("shared", ".txt");
                Files.write(file.toPath(), CONTENT);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedRecipientsGoToTheToField() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        ContactSyncAdapterTest.addContact(context.getContentResolver(), 1, "Alice", "alice@example.com");
        // A group row with one member, inserted into the Data table; the id parsed from the
        // returned URI links the membership row to it.
        ContentValues group = new ContentValues();
        group.put("display_name", "Team");
        group.put("member_count", 1);
        ContentValues member = new ContentValues();
        member.put("group_id", ContentUris.parseId(context.getContentResolver().insert(ContactsContract2.Data.CONTENT_URI, group)));
        member.put("email_address", "bob@example.com");
        context.getContentResolver().insert(ContactsContract2.GroupMembership.CONTENT_URI, member);
        MessageCompose.openInAppCompose(context, account.id);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, started).setup().get();
        // The To field takes focus before the contacts button is tapped, as a user moving into it
        // would.
        compose.toField.requestFocus();
        compose.toContactsButton.performClick();
        // The captured request starts the picker below and later carries its result back.
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();

        SelectEmailAddressActivity picker = Robolectric.buildActivity(SelectEmailAddressActivity.class, pick.intent)
                .setup().get();
        // Page 0 of the picker holds the contact list and page 2 the groups.
        ContactListFragment contacts = (ContactListFragment) picker.adapter.getFragment(0);
        waitFor(() -> contacts.getAdapter().getCount() > 0);
        contacts.getListView().performItemClick(null, 0, 0);
        // a picked group gives its members' addresses
        ContactPickerFragment groups = (ContactPickerFragment) picker.adapter.getFragment(2);
        waitFor(() -> groups.getAdapter().getCount() > 0);
        groups.getListView().performItemClick(null, 0, 0);
        // button1 is the picker's menu item that ends picking with the chosen addresses.
        shadowOf(picker).clickMenuItem(android.R.id.button1);
        // Hands the picker's result code and intent back to the compose screen as its activity
        // result, which is how the addresses reach the To field.
        shadowOf(compose).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String to = compose.toField.getText().toString();
        assertTrue(to, to.contains("alice@example.com") && to.contains("bob@example.com"));
    }
}
