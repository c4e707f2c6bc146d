package com.zalrenex.maas360.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactDetailActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactGroupDetailActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactEditorActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.PeopleActivity;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.android.richtexteditor.RichWebView;
import com.zalrenex.maas360.calendar.AllInOneActivity;
import com.zalrenex.maas360.calendar.DrawerAdapter;
import com.zalrenex.maas360.calendar.InvitesFragment;
import com.zalrenex.maas360.calendar.event.EditEventActivity;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.MessageCompose;
import com.zalrenex.maas360.email.activity.OofActivity;
import com.zalrenex.maas360.email.service.EmailConfigurationService;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.tasks.activity.EditTaskActivity;
import com.zalrenex.maas360.tasks.activity.TasksActivity;

import exchangeserver.ExchangeServer;
import exchangeserver.Wbxml;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Account2;
import unnamed.AppContext;
import unnamed.AuthenticatorService;
import unnamed.AvailabilityFragment;
import unnamed.CalendarCommands;
import unnamed.CalendarProviderUris;
import unnamed.CollectionUtils;
import unnamed.ContactGroupMember;
import unnamed.ContactGroupSync;
import unnamed.ContactListItemView;
import unnamed.ContactPreferences;
import unnamed.ContactsContract2;
import unnamed.EasSyncTask;
import unnamed.EmailAccount;
import unnamed.EncryptedInputStream;
import unnamed.EwsMailboxSync;
import unnamed.InviteQueries;
import unnamed.KeyScope;
import unnamed.Mailbox2;
import unnamed.MessageSyncHelper;
import unnamed.NotesContract;
import unnamed.ResourceIds3;
import unnamed.TasksContract;
import unnamed.ViewIds;
import unnamed.ViewIds3;
import unnamed.ViewIds6;

/**
 * With the agent's persona asking for Exchange Web Services, the account the agent provisions is validated over EWS
 * against the local Exchange server and synced through the EWS engine: its calendar folder and event reach the
 * calendar provider, its inbox's message the mail provider; a message sent from the app, one read and deleted on the
 * device (one moved after the upsync checked it keeps its move pending), an event made in the calendar's editor and
 * the answers to meeting requests reach the server; the scheduler
 * shows the server's free/busy; the contacts, tasks and notes folders stay live after the folder sync; a server contact
 * opens from the contacts list; a distribution list (contact group) reaches the app's contact groups and opens from the
 * list's Groups filter; a contact and a task made on the device reach the server with their fields (an event and a
 * contact without a refresh, one in a second contacts folder with the list's pull), and the contact keeps them through
 * the next sync; a mail, event, contact and task added on the server come down by push, and those the battery saver
 * held off peak as soon as it is turned off; a contact that a stopped sync fetched comes with the next one; a server
 * task without a reminder completed from its info screen reaches the server with its reminder off; an invite is listed
 * in the calendar's Invites view with its time, and without a place shows none; the out-of-office screen shows the
 * server's settings and saves a change there; the contacts' directory search finds the server's mailbox by part of its
 * name; a forward goes once with its text, the original's and the original's attachment, a mail with two attachments
 * with both, and a received mail's attachment loads with its bytes as the message view asks for it, an event's as well;
 * a forward from the compose screen of a mail whose attachment was never opened goes with it and leaves the outbox.
 */
@RunWith(StartRunner.Sandbox.class)
public class EwsSyncTest {

    private final ExchangeServer server =
            new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), AgentSettings.get("email"));

    @After
    public void stop() {
        StartRunner.stopServices();
        for (String key : new String[] {"agent.server", "agent.persona.useExchangeWebServices", "http.proxyHost",
                "http.proxyPort", "java.naming.provider.url"}) {
            System.clearProperty(key);
        }
        server.stop();
    }

    @Test
    public void theProvisionedAccountValidatesAndSyncsItsCalendarAndInboxOverEws() throws Exception {
        Wbxml.Node event = new Wbxml.Node(29);
        event.add(294, "Planning");
        event.add(295, "20261216T100000Z");
        event.add(274, "20261216T110000Z");
        server.addItem(8, event);
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Carol");
        contact.add(105, "Diaz");
        contact.add(91, "carol@example.com");
        server.addItem(9, contact);
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Pay rent");
        task.add(586, "0");
        server.addItem(7, task);
        server.addMessage(2, "From: Bob <bob@example.com>\r\nTo: user1@example.test\r\nSubject: Agenda\r\n"
                + "Date: Tue, 15 Dec 2026 10:00:00 +0000\r\n\r\nItems for Wednesday.\r\n");
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        String[] calendar = {account.emailAddress, "com.zalrenex.maas360.exchange", server.folderOfType(8).id};
        await(app, () -> Account2.count(app, CalendarProviderUris.CalendarsTable.CONTENT_URI,
                "account_name=? AND account_type=? AND _sync_id=?", calendar) == 1);
        await(app, () -> Account2.count(app, CalendarProviderUris.EventsTable.CONTENT_URI, "title=?",
                new String[] {"Planning"}) == 1);
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "subject=? AND fromList LIKE ? AND snippet=?",
                new String[] {"Agenda", "%bob@example.com%", "Items for Wednesday."}) == 1);
        await(app, () -> Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                new String[] {"Carol Diaz"}) == 1);
        await(app, () -> Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", new String[] {"Pay rent"}) == 1);
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        await(app, () -> people.listFragment.getAdapter().getCursor() != null);
        assertEquals("Carol Diaz", ((ContactListItemView) people.listFragment.getAdapter().getView(0, null,
                people.listFragment.getListView())).getNameTextView().getText().toString());
        // One added on the server shows after the list's pull to refresh
        Wbxml.Node added = new Wbxml.Node(29);
        added.add(95, "Dana");
        added.add(105, "Ito");
        server.addItem(9, added);
        awaitRefreshing(app, people.listFragment::requestSync, () -> people.listFragment.getAdapter().getCount() == 2);
    }

    @Test
    public void aMailEventContactAndTaskAddedOnTheServerComeDownByPushOverEws() throws Exception {
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        // Its user turns the battery saver off, which starts the account mailbox again (stopping the folders' syncs):
        // once the new one listens to its folders' events (its streaming connection made), the server gets them
        long accountMailbox = Mailbox2.findMailbox(app, account.id, 68).id;
        await(app, () -> ExchangeService.syncTasks.get(accountMailbox) != null);
        EasSyncTask before = ExchangeService.syncTasks.get(accountMailbox);
        turnBatterySaverOff(app, account.id);
        await(app, () -> ExchangeService.syncTasks.get(accountMailbox) instanceof EwsMailboxSync
                && ExchangeService.syncTasks.get(accountMailbox) != before
                && ((EwsMailboxSync) ExchangeService.syncTasks.get(accountMailbox)).connection != null);
        // Round after round, its items a little further apart each time (0 to 0.9 ms): each comes within seconds, one
        // made while the server wrote the events before it too
        for (int round = 0; round < 10; round++) {
            String n = " " + round;
            long made = System.currentTimeMillis(), apart = round * 100000L;
            server.addMessage(2, "From: bob@example.com\r\nTo: user1@example.test\r\nSubject: Lunch" + n + "\r\n\r\nAt noon\r\n");
            Wbxml.Node event = new Wbxml.Node(29);
            event.add(294, "Retro" + n);
            event.add(295, "20261217T100000Z");
            event.add(274, "20261217T110000Z");
            LockSupport.parkNanos(apart);
            server.addItem(8, event);
            Wbxml.Node contact = new Wbxml.Node(29);
            contact.add(95, "Jo" + n);
            LockSupport.parkNanos(apart);
            server.addItem(9, contact);
            Wbxml.Node task = new Wbxml.Node(29);
            task.add(608, "Book the room" + n);
            LockSupport.parkNanos(apart);
            server.addItem(7, task);
            await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "subject=?", new String[] {"Lunch" + n}) == 1
                    && Account2.count(app, CalendarProviderUris.EventsTable.CONTENT_URI, "title=?", new String[] {"Retro" + n}) == 1
                    && Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                            new String[] {"Jo" + n}) == 1
                    && Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", new String[] {"Book the room" + n}) == 1);
            assertTrue("round " + round, System.currentTimeMillis() - made < 10000);
        }
        // Stopped (as a re-provisioning stops it), it lets go of the connection at once
        long stopping = System.currentTimeMillis();
        ExchangeService.stopAccountSync(account.id);
        assertTrue(System.currentTimeMillis() - stopping < 10000);
    }

    // Off peak the account mailbox sleeps up to 20 minutes between its looks at the push folders, holding the account's
    // lock: a re-provisioning stops it, so the new account's syncs bring the task back
    @Test
    public void aReprovisioningOffPeakBringsTheAccountsTaskBackOverEws() throws Exception {
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Mend the sail");
        server.addItem(7, task);
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        String[] sail = {"Mend the sail"};
        await(app, () -> Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", sail) == 1);
        long before = awaitSleepingOffPeak(app, account.id);

        EmailProvisioner.configure(app, EmailProvisioner.configuration());
        await(app, () -> Mailbox2.findMailbox(app, account.id, 68) != null
                && Mailbox2.findMailbox(app, account.id, 68).id != before
                && Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", sail) == 1);
    }

    // Off peak the saver holds the push folders (synced once); turned off, the account's sync brings what it held
    @Test
    public void theItemsTheBatterySaverHeldComeWhenItIsTurnedOffOverEws() throws Exception {
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        awaitSleepingOffPeak(app, account.id);
        server.addMessage(2, "From: eve@example.com\r\nTo: user1@example.test\r\nSubject: Held\r\n\r\nText\r\n");
        Wbxml.Node event = new Wbxml.Node(29);
        event.add(294, "Standup");
        event.add(295, "20261218T090000Z");
        event.add(274, "20261218T091500Z");
        server.addItem(8, event);
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Mo");
        server.addItem(9, contact);
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Sweep the deck");
        server.addItem(7, task);

        long off = System.currentTimeMillis();
        turnBatterySaverOff(app, account.id);
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "subject=?", new String[] {"Held"}) == 1
                && Account2.count(app, CalendarProviderUris.EventsTable.CONTENT_URI, "title=?", new String[] {"Standup"}) == 1
                && Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                        new String[] {"Mo"}) == 1
                && Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", new String[] {"Sweep the deck"}) == 1);
        assertTrue(System.currentTimeMillis() - off < 10000);
    }

    // A contacts folder sync stopped (as an account mailbox restart stops the account's other syncs) while its changes
    // are on their way (the server, held by the test, answers once the stop is made) writes none of them and keeps its
    // key: the next sync brings the contact
    @Test
    public void aContactThatAStoppedSyncFetchedComesWithTheNextSyncOverEws() throws Exception {
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Mailbox2.findMailbox(app, account.id, 66) != null
                && Mailbox2.findMailbox(app, account.id, 66).syncKey != null);
        long contacts = Mailbox2.findMailbox(app, account.id, 66).id;
        await(app, () -> !ExchangeService.syncTasks.containsKey(contacts));
        EasSyncTask stopped;
        synchronized (server) {
            Wbxml.Node contact = new Wbxml.Node(29);
            contact.add(95, "Mo");
            server.addItem(9, contact);
            ExchangeService.startManualSync(contacts, 0, null);
            await(app, () -> ExchangeService.syncTasks.get(contacts) != null && Arrays.toString(ExchangeService.syncTasks
                    .get(contacts).syncThread.getStackTrace()).contains("syncFolderItems"));
            stopped = ExchangeService.syncTasks.get(contacts);
            ExchangeService.stopNonAccountMailboxSyncs(account.id);
        }
        await(app, () -> !stopped.syncThread.isAlive());
        ExchangeService.startManualSync(contacts, 0, null);
        await(app, () -> Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                new String[] {"Mo"}) == 1);
    }

    @Test
    public void aMessageSentAndOneReadAndDeletedOnTheDeviceReachTheServerOverEws() throws Exception {
        String received = server.addMessage(2, "From: bob@example.com\r\nTo: user1@example.test\r\nSubject: Agenda\r\n"
                + "\r\nText\r\n");
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "syncServerId=?",
                new String[] {received}) == 1);
        bindSyncService(app);

        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = account.id;
        message.fromList = account.emailAddress;
        message.toList = "bob@example.com";
        message.subject = "Minutes";
        message.text = "Attached below.";
        Controller.getInstance(app).sendMessage(message);
        await(app, () -> server.items(5).size() == 1);
        assertTrue(server.items(5).get(0).mimeText().contains("Subject: Minutes"));
        String outbox = Long.toString(Mailbox2.findMailbox(app, account.id, 4).id);
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?",
                new String[] {outbox}) == 0);

        Mailbox2 inbox = Mailbox2.findMailbox(app, account.id, 0);
        long id;
        try (Cursor c = app.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, Account2.ID_PROJECTION,
                "mailboxKey=? AND syncServerId=?", new String[] {Long.toString(inbox.id), received}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        Controller.getInstance(app).setMessageRead(id, true);
        ExchangeService.startManualSync(inbox.id, 1, null);
        await(app, () -> server.items(2).get(0).read);

        // Deleted, it moves to Deleted Items once: no change is left pending for the next sync to send again
        // (asked again every 5 s, as a user refreshes, when the request came while the inbox's task was waiting)
        Controller.getInstance(app).deleteMessage(id);
        long[] asked = {0};
        await(app, () -> {
            if (System.currentTimeMillis() - asked[0] > 5000) {
                asked[0] = System.currentTimeMillis();
                ExchangeService.startManualSync(inbox.id, 1, null);
            }
            return server.items(4).size() == 1
                    && Account2.count(app, Account2.EmailMessage2.UPDATED_CONTENT_URI, null, null) == 0;
        });
    }

    // A message the user moves after the upsync checked its changes (verifyPendingChanges) keeps its move pending: the
    // upsync's clean-up that follows deletes no change it did not send
    @Test
    public void aMoveMadeAfterTheUpsyncCheckedTheMessageStaysPendingOverEws() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues cv = new ContentValues();
        cv.put("syncServerId", "1:9");
        cv.put("mailboxKey", -2);
        long id = ContentUris.parseId(app.getContentResolver().insert(Account2.EmailMessage2.SYNCED_CONTENT_URI, cv));
        cv.put("mailboxKey", -3);
        Account2.updateById(app, Account2.EmailMessage2.CONTENT_URI, id, cv);
        MessageSyncHelper.applyDeletions(app.getContentResolver(), Arrays.asList(new MessageSyncHelper.ReadFlagChange(id, 0)));
        assertEquals(1, Account2.count(app, Account2.EmailMessage2.UPDATED_CONTENT_URI, "_id=?",
                new String[] {Long.toString(id)}));
    }

    @Test
    public void aForwardGoesOnceWithItsTextTheOriginalsAndItsAttachmentOverEws() throws Exception {
        String received = server.addMessage(2, "From: bob@example.com\r\nTo: user1@example.test\r\nSubject: Plan\r\n"
                + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nThe plan.\r\n"
                + "--b\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"plan.txt\"\r\n\r\nStep one\r\n--b--\r\n");
        Account2.EmailMessage2 forward = outgoing(start(), "Fw: Plan");
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "syncServerId=?",
                new String[] {received}) == 1);
        forward.flags = 2;
        forward.sourceKey = messageId(app, received);
        Controller.getInstance(app).sendMessage(forward);

        // The server's draft of the forward is sent: Sent Items holds it, the Drafts nothing
        await(app, () -> server.items(5).size() == 1 && server.items(3).isEmpty());
        ExchangeServer.Mime sent = new ExchangeServer.Mime(server.items(5).get(0).mimeText());
        assertTrue(sent.text, sent.text.startsWith("For Thursday.") && sent.text.contains("The plan."));
        assertEquals("Step one", new String(sent.attachments.get(0), StandardCharsets.UTF_8));
    }

    // The attachment of a received mail that was never opened, which the forward's compose screen marks for download,
    // is loaded by the outbox, which sends the forward with it
    @Test
    public void aForwardOfAMailWhoseAttachmentWasNeverOpenedLeavesTheOutboxOverEws() throws Exception {
        String received = server.addMessage(2, "From: bob@example.com\r\nTo: user1@example.test\r\nSubject: Plan\r\n"
                + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nThe plan.\r\n"
                + "--b\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"plan.txt\"\r\n\r\nStep one\r\n--b--\r\n");
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "syncServerId=?",
                new String[] {received}) == 1);
        bindSyncService(app);
        MessageCompose.forwardMessage(app, messageId(app, received));
        MessageCompose compose = (MessageCompose) StartRunner.runActivities(app, shadowOf(app).getNextStartedActivity(),
                Duration.ofSeconds(1));
        await(app, () -> compose.attachments.size() == 1);
        compose.toField.append("carol@example.com, ");
        ((RichWebView.Bridge) shadowOf(compose.bodyEditor.getEditor()).getJavascriptInterface("editor")).onContent("For Thursday.");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compose).clickMenuItem(ResourceIds3.send);

        String[] outbox = {Long.toString(Mailbox2.findMailbox(app, account.id, 4).id)};
        await(app, () -> server.items(5).size() == 1
                && Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?", outbox) == 0);
        ExchangeServer.Mime sent = new ExchangeServer.Mime(server.items(5).get(0).mimeText());
        assertTrue(sent.html, sent.html.contains("For Thursday.") && sent.html.contains("The plan."));
        assertEquals("Step one", new String(sent.attachments.get(0), StandardCharsets.UTF_8));
    }

    @Test
    public void aMailWithTwoAttachmentsGoesWithBothOverEws() throws Exception {
        Account2.EmailMessage2 message = outgoing(start(), "Figures");
        Application app = RuntimeEnvironment.getApplication();
        message.attachments = new ArrayList<>();
        for (String name : new String[] {"q3.csv", "q4.bin"}) {
            Account2.CalendarAttachment attachment = new Account2.CalendarAttachment();
            attachment.fileName = name;
            attachment.contentBytes = (name + " \u0000\u00ff").getBytes(StandardCharsets.ISO_8859_1);
            message.attachments.add(attachment);
        }
        Controller.getInstance(app).sendMessage(message);

        await(app, () -> server.items(5).size() == 1);
        ExchangeServer.Mime sent = new ExchangeServer.Mime(server.items(5).get(0).mimeText());
        assertEquals(Arrays.asList("q3.csv", "q4.bin"), sent.attachmentNames);
        assertArrayEquals(message.attachments.get(1).contentBytes, sent.attachments.get(1));
    }

    @Test
    public void aReceivedMailsAttachmentDownloadsWithItsBytesOverEws() throws Exception {
        String received = server.addMessage(2, "From: dan@example.org\r\nTo: user1@example.test\r\nSubject: Budget\r\n"
                + "Content-Type: multipart/mixed; boundary=\"q\"\r\n\r\n--q\r\nContent-Type: text/plain\r\n\r\nAttached.\r\n"
                + "--q\r\nContent-Type: application/pdf\r\nContent-Disposition: attachment; filename=\"budget.pdf\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\nJVBERi0xLjQgw6k=\r\n--q--\r\n");
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        // The sync lists the mail's attachment; the load the message view asks for on a tap loads it
        await(app, () -> Account2.count(app, Account2.CalendarAttachment.CONTENT_URI, "fileName=?",
                new String[] {"budget.pdf"}) == 1);
        Account2.CalendarAttachment attachment =
                Account2.CalendarAttachment.restoreAttachmentsWithMessageId(app, messageId(app, received))[0];
        bindSyncService(app);
        Controller.getInstance(app).loadAttachment(attachment.id, account.id, attachment.messageKey);
        await(app, () -> Account2.CalendarAttachment.restoreAttachmentWithId(app, attachment.id).uiState == 3);
        assertArrayEquals(Base64.getDecoder().decode("JVBERi0xLjQgw6k="), content(app, attachment.id));
    }

    @Test
    public void anEventsAttachmentReachesTheCalendarAndOpensWithItsBytesOverEws() throws Exception {
        Wbxml.Node event = new Wbxml.Node(29);
        event.add(294, "Kickoff");
        event.add(295, "20261218T100000Z");
        event.add(274, "20261218T110000Z");
        Wbxml.Node slides = event.add(1102).add(1103);
        slides.add(1104, "slides.key");
        slides.add(1292).opaque = new byte[] {0, 1, (byte) 0xfe};
        server.addItem(8, event);
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        // The calendar sync stores the event and its attachment; the app's load of it loads it
        String[] name = {"slides.key"};
        await(app, () -> Account2.count(app, CalendarProviderUris.EventsTable.CONTENT_URI, "title=?",
                new String[] {"Kickoff"}) == 1 && Account2.count(app, Account2.CalendarAttachment.CONTENT_URI,
                "fileName=? AND eventKey>0", name) == 1);
        long id = CollectionUtils.getFirstRowLong(app, Account2.CalendarAttachment.CONTENT_URI, Account2.ID_PROJECTION,
                "fileName=?", name, null, 0);
        bindSyncService(app);
        Controller.getInstance(app).loadAttachment(id, account.id, 0);
        await(app, () -> Account2.CalendarAttachment.restoreAttachmentWithId(app, id).uiState == 3);
        assertArrayEquals(new byte[] {0, 1, (byte) 0xfe}, content(app, id));
    }

    @Test
    public void anEventCreatedOnTheDeviceReachesTheServerOverEws() throws Exception {
        Wbxml.Node planning = new Wbxml.Node(29);
        planning.add(294, "Planning");
        planning.add(295, "20261215T100000Z");
        planning.add(274, "20261215T110000Z");
        server.addItem(8, planning);
        start();
        Application app = RuntimeEnvironment.getApplication();
        // The folder sync is over (the account's calendar made and its folders' states set) once its event is here
        await(app, () -> Account2.count(app, CalendarProviderUris.EventsTable.CONTENT_URI, "title=?",
                new String[] {"Planning"}) == 1);

        // The calendar's new-event button opens the editor, which saves the event to the account's calendar
        AllInOneActivity calendarScreen = (AllInOneActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CALENDAR").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        calendarScreen.findViewById(ViewIds3.fab_new_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        edit.titleView.setText("Review");
        edit.setTime(true, 1797415200000L); // 2026-12-16 10:00 UTC, as picked
        ViewGroup fields = (ViewGroup) edit.titleView.getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        assertTrue(edit.isFinishing());

        // The save asks the calendar's sync: it reaches the server without a refresh
        await(app, () -> server.items(8).size() == 2);
        assertEquals("Review", server.items(8).get(1).data.value(294));
        assertEquals("20261216T100000Z", server.items(8).get(1).data.value(295));
    }

    @Test
    public void meetingRequestsAnsweredOnTheDeviceReachTheServersCalendarOverEws() throws Exception {
        String review = server.addMessage(2, invite("Budget review", "m-1", "20261216T090000Z", "20261216T100000Z"));
        String offsite = server.addMessage(2, invite("Offsite", "m-2", "20261217T090000Z", "20261217T170000Z"));
        start();
        Application app = RuntimeEnvironment.getApplication();
        // Both are invites waiting for an answer (the calendar's invites list)
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, InviteQueries.INVITE_SELECTION
                + " AND meetingInfo IS NOT NULL", null) == 2);
        bindSyncService(app);

        Controller.getInstance(app).sendMeetingResponse("", messageId(app, review), 1, false, 0, 0);
        Controller.getInstance(app).sendMeetingResponse("Away that week", messageId(app, offsite), 3, false, 0, 0);
        await(app, () -> server.items(2).isEmpty());
        assertEquals(1, server.items(8).size());
        assertEquals("Budget review", server.items(8).get(0).data.value(294));
        assertEquals("20261216T090000Z", server.items(8).get(0).data.value(295));
    }

    @Test
    public void theSchedulerShowsTheServersBusyHalfHoursOverEws() throws Exception {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.DECEMBER, 16);
        long midnight = day.getTimeInMillis();
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        compact.setTimeZone(TimeZone.getTimeZone("UTC"));
        Wbxml.Node meeting = new Wbxml.Node(29);
        meeting.add(295, compact.format(midnight + 14 * 3600000L));
        meeting.add(274, compact.format(midnight + 15 * 3600000L));
        server.addItem(8, meeting);
        start();
        Application app = RuntimeEnvironment.getApplication();
        bindSyncService(app);

        // The assistant's "check availability" opens the editor on its scheduler
        CalendarCommands.openSchedulerEditor("Pat <pat@example.test>", midnight + 14 * 3600000L, midnight + 15 * 3600000L);
        EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AvailabilityFragment scheduler = (AvailabilityFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("scheduler");
        await(app, () -> scheduler.scheduler != null);
        TableLayout halfHours = scheduler.scheduler.scheduleTable;
        assertEquals("NOT BUSY", halfHours.getChildAt(27).getTag());
        assertEquals("BUSY", halfHours.getChildAt(28).getTag());
        assertEquals("BUSY", halfHours.getChildAt(29).getTag());
        assertEquals("NOT BUSY", halfHours.getChildAt(30).getTag());
    }

    @Test
    public void aDistributionListOnTheServerReachesTheAppsContactGroupsOverEws() throws Exception {
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Carol");
        contact.add(91, "carol@example.com");
        String carol = server.addItem(9, contact);
        server.addDistributionList("Team", new String[] {"Carol", "carol@example.com"});
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        // The groups list reads the groups table (GroupMembersAdapter), a group's screen its members
        String[] team = {account.emailAddress, "Team", "1"};
        await(app, () -> Account2.count(app, ContactsContract2.Data.CONTENT_URI,
                "account_email=? AND display_name=? AND member_count=?", team) == 1);
        long id;
        try (Cursor c = app.getContentResolver().query(ContactsContract2.Data.CONTENT_URI, Account2.ID_PROJECTION,
                "display_name=?", new String[] {"Team"}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        ContactGroupMember member = ContactGroupSync.getGroupById(app, id, true).members.get(0);
        assertEquals("carol@example.com", member.emailAddress);
        assertEquals(carol, member.memberServerId.getUniqueId());

        // The contacts list's Groups filter lists it, and a tap on it opens its screen with its members
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        people.listFragment.accountFilterHeader.performClick();
        ShadowAlertDialog filters = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        filters.clickOnItem(Arrays.asList(filters.getItems()).indexOf("Groups"));
        await(app, () -> ContactGroupSync.hasGroupColumns(people.listFragment.getAdapter().getCursor()));
        assertEquals("Team", ((ContactListItemView) people.listFragment.getAdapter().getView(0, null,
                people.listFragment.getListView())).getNameTextView().getText().toString());
        people.listFragment.onListItemClick(0, id);
        ContactGroupDetailActivity group = (ContactGroupDetailActivity) StartRunner.runActivities(app,
                shadowOf(app).getNextStartedActivity(), Duration.ofSeconds(2));
        await(app, () -> group.groupInfo != null);
        assertEquals("Team", group.getTitle().toString());
        assertEquals("Carol", group.groupInfo.members.get(0).displayName);
    }

    @Test
    public void theContactsTasksAndNotesFoldersStayLiveAfterTheFolderSyncOverEws() throws Exception {
        server.addFolder("9", "0", "Notes", 10);
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Erin");
        contact.add(105, "Moss");
        server.addItem(9, contact);
        start();
        Application app = RuntimeEnvironment.getApplication();
        // The contacts folder syncs its contact once the folder sync is done
        await(app, () -> Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                new String[] {"Erin Moss"}) == 1);
        // None of them is under Deleted Items: each stays live (the contact editable, the notes listed)
        await(app, () -> Account2.count(app, ContactsContract2.AccountsContract.CONTENT_URI, "is_deleted=0", null) == 1
                && Account2.count(app, TasksContract.TasksFolders.CONTENT_URI, "is_deleted=0", null) == 1
                && Account2.count(app, NotesContract.Folders.CONTENT_URI, "is_deleted=0", null) == 1);
    }

    @Test
    public void aServerContactOpensFromTheContactsListWithEditAndDeleteOverEws() throws Exception {
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Frank");
        contact.add(105, "Ortiz");
        contact.add(91, "frank@example.com");
        server.addItem(9, contact);
        start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                new String[] {"Frank Ortiz"}) == 1);
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        await(app, () -> people.listFragment.getAdapter().getCursor() != null);

        // The tap opens the contact by its lookup URI (its key is the server's item id)
        people.listFragment.onListItemClick(0, 0);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        await(app, () -> detail.loaderFragment.contact != null || detail.isFinishing());
        assertFalse(detail.isFinishing());
        assertEquals("Frank Ortiz", String.valueOf(detail.getTitle()));
        assertTrue(detail.loaderFragment.canEdit() && detail.loaderFragment.canDelete());
    }

    @Test
    public void aContactMadeOnTheDeviceKeepsItsEmailAndPhoneOverEws() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        await(app, () -> people.listFragment.getAdapter().getCursor() != null);
        people.onOptionsItemSelected(new RoboMenuItem(ViewIds.new_contact));
        ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        editor.givenName.setText("Gus");
        editor.familyName.setText("Hale");
        editor.email.setText("gus.hale@example.org");
        editor.phone.setText("+1 555 0199");
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));

        // The save asks its folder's sync: it reaches the server without a pull
        await(app, () -> server.items(9).size() == 1);
        assertEquals("gus.hale@example.org", server.items(9).get(0).data.value(91));
        assertEquals("+1 555 0199", server.items(9).get(0).data.value(107));
        // The next sync (it brings one added on the server) leaves the contact its email and phone
        Wbxml.Node added = new Wbxml.Node(29);
        added.add(95, "Ivy");
        server.addItem(9, added);
        awaitRefreshing(app, people.listFragment::requestSync, () -> people.listFragment.getAdapter().getCount() == 2);
        assertEquals(2, Account2.count(app, ContactsContract2.ContactDataContract.CONTENT_URI, "data1=? OR data1=?",
                new String[] {"gus.hale@example.org", "+1 555 0199"}));
    }

    @Test
    public void aContactMadeInASecondContactsFolderReachesItWithTheListsPullOverEws() throws Exception {
        server.addFolder("20", "7", "Team", 14);
        start();
        Application app = RuntimeEnvironment.getApplication();
        // The contacts settings' Default folder: the second one
        await(app, () -> Account2.count(app, ContactsContract2.AccountsContract.CONTENT_URI, "folder_name=?",
                new String[] {"Team"}) == 1);
        try (Cursor c = app.getContentResolver().query(ContactsContract2.AccountsContract.CONTENT_URI,
                Account2.ID_PROJECTION, "folder_name=?", new String[] {"Team"}, null)) {
            c.moveToFirst();
            new ContactPreferences(app).setDefaultFolder(c.getInt(0));
        }
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        people.onOptionsItemSelected(new RoboMenuItem(ViewIds.new_contact));
        ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        editor.givenName.setText("Lena");
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));

        // The list's pull to refresh sends it to that folder
        awaitRefreshing(app, people.listFragment::requestSync, () -> server.items(14).size() == 1);
    }

    @Test
    public void aTaskMadeOnTheDeviceReachesTheServerWithItsDueDateOverEws() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        TasksActivity tasks = (TasksActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_TASKS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        tasks.findViewById(ViewIds6.fab_new_task).performClick();
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        editor.mSubjectEdit.setText("File the tax return");
        editor.onDateSet2(0, 2027, 0, 15); // the due date picked: 15 January 2027
        editor.findViewById(ViewIds6.edit_task_action_done).performClick();
        await(app, editor::isFinishing);

        // The list's pull to refresh sends it
        awaitRefreshing(app, tasks.folderListFragment::onRefresh, () -> server.items(7).size() == 1);
        assertEquals("File the tax return", server.items(7).get(0).data.value(608));
        assertEquals("2027-01-15T00:00:00.000Z", server.items(7).get(0).data.value(589));
    }

    // After the agent moves the user to another address, a task made in the task editor goes to the new account's
    // task folder and task account (the old account's went with it), which its sync sends
    @Test
    public void aTaskMadeAfterTheAgentMovesTheUserToAnotherAddressReachesTheServerOverEws() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, TasksContract.TaskAccounts.CONTENT_URI, null, null) == 1);
        Bundle moved = EmailProvisioner.configuration();
        moved.putString("emailId", "user1.moved@example.test");
        EmailProvisioner.configure(app, moved);
        await(app, () -> Account2.count(app, TasksContract.TaskAccounts.CONTENT_URI, "accountName=?",
                new String[] {"user1.moved@example.test"}) == 1);
        StartRunner.runActivities(app, shadowOf(app).getNextStartedActivity(), Duration.ofSeconds(2));
        TasksActivity tasks = (TasksActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_TASKS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        tasks.findViewById(ViewIds6.fab_new_task).performClick();
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        editor.mSubjectEdit.setText("Renew the parking permit");
        editor.findViewById(ViewIds6.edit_task_action_done).performClick();
        await(app, editor::isFinishing);

        awaitRefreshing(app, tasks.folderListFragment::onRefresh, () -> server.items(7).size() == 1);
        assertEquals("Renew the parking permit", server.items(7).get(0).data.value(608));
    }

    @Test
    public void aTaskWithoutReminderCompletedFromItsInfoScreenReachesTheServerOverEws() throws Exception {
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Water the plants");
        task.add(586, "0");
        server.addItem(7, task);
        start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?",
                new String[] {"Water the plants"}) == 1);
        TasksActivity tasks = (TasksActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_TASKS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        long id;
        try (Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, Account2.ID_PROJECTION, null,
                null, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        tasks.folderListFragment.onTaskClicked(id);
        tasks.taskInfoFragment.onOptionsItemSelected(new RoboMenuItem(ViewIds6.action_tasks_info_mark_complete));
        tasks.onBackPressed();

        // The list's pull to refresh sends it, with its reminder off (it has none)
        awaitRefreshing(app, tasks.folderListFragment::onRefresh, () -> "1".equals(server.items(7).get(0).data.value(586)));
        assertEquals("0", server.items(7).get(0).data.value(603));
    }

    @Test
    public void anInviteIsListedWithItsTimeInTheInvitesViewOverEws() throws Exception {
        server.addMessage(2, invite("Design review", "m-3", "20261216T140000Z", "20261216T150000Z"));
        start();
        // A timed meeting's row shows its hours (an all-day one's its date alone)
        String when = ((TextView) inviteRow(RuntimeEnvironment.getApplication()).findViewById(ViewIds3.when)).getText()
                .toString();
        assertTrue(when, when.contains(":"));
    }

    @Test
    public void anInviteWithoutAPlaceShowsNoPlaceInTheInvitesViewOverEws() throws Exception {
        server.addMessage(2, invite("Sprint demo", "m-4", "20261218T150000Z", "20261218T160000Z"));
        start();
        View row = inviteRow(RuntimeEnvironment.getApplication());
        assertEquals(View.GONE, row.findViewById(ViewIds3.invite_location_container).getVisibility());
    }

    @Test
    public void theOutOfOfficeScreenShowsAndSavesTheServersSettingsOverEws() throws Exception {
        server.oof.put("state", "1");
        server.oof.put("internal", "At the trade fair");
        server.oof.put("unknown", "Back on Monday");
        server.oof.put("unknown.enabled", "1");
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        bindSyncService(app);
        OofActivity oof = Robolectric.buildActivity(OofActivity.class,
                new Intent(app, OofActivity.class).putExtra("account_email", account.emailAddress)).setup().get();
        await(app, () -> oof.settings != null);
        assertEquals("At the trade fair", oof.internalReplyMessage.getText().toString());
        assertEquals("Back on Monday", oof.externalReplyMessage.getText().toString());
        assertTrue(oof.externalRadioAnyone.isChecked());
        // Turned off, that reaches the server
        oof.sendRepliesCheckbox.performClick();
        oof.onOptionsItemSelected(new RoboMenuItem(ResourceIds3.oof_done));
        await(app, oof::isFinishing);
        assertEquals("0", server.oof.get("state"));
    }

    @Test
    public void theContactsDirectorySearchFindsTheServersMailboxByPartOfItsNameOverEws() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        await(app, () -> people.listFragment.getAdapter().getCursor() != null);
        // The query typed in the search view offers the search on the server, which is ticked
        MenuItem search = ((Toolbar) people.findViewById(ViewIds.maas_common_toolbar)).getMenu().findItem(ViewIds.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("User", false);
        assertEquals(View.VISIBLE, people.listFragment.globalAddressSearchHeader.getVisibility());
        people.listFragment.globalAddressSearchCheckBox.performClick();
        await(app, () -> people.listFragment.getAdapter().getCursor().moveToFirst()
                && "user1@example.test".equals(people.listFragment.getAdapter().getCursor().getString(2)));
        // A matching contact the list's pull brings is listed with the server's match
        Wbxml.Node added = new Wbxml.Node(29);
        added.add(95, "Userina");
        server.addItem(9, added);
        awaitRefreshing(app, people.listFragment::requestSync, () -> people.listFragment.getAdapter().getCount() == 2);
    }

    /** Starts the app against the server with the persona asking for EWS; returns the account the agent provisioned. */
    private EmailAccount start() throws Exception {
        int port = server.listen(0);
        System.setProperty("agent.server", "127.0.0.1:" + port);
        System.setProperty("agent.persona.useExchangeWebServices", "true");
        StartRunner.keepAutodiscoverLocal(port);

        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, EmailConfigurationService.class);
        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(4));
        StartRunner.addRequestedAccounts(app, AuthenticatorService.class, "com.zalrenex.maas360.exchange");

        EmailAccount account = EmailAccount.getAccountById(app, EmailAccount.getDefaultAccountId(app));
        assertTrue(String.valueOf(account), account != null && account.isEwsAccount());
        return account;
    }

    /** A mail from the account to Carol with a text, bound for the outbox (the sync service bound for the controller). */
    private static Account2.EmailMessage2 outgoing(EmailAccount account, String subject) {
        bindSyncService(RuntimeEnvironment.getApplication());
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = account.id;
        message.fromList = account.emailAddress;
        message.toList = "carol@example.com";
        message.subject = subject;
        message.text = "For Thursday.";
        return message;
    }

    /** The row of the one invite, once the calendar's Invites view (picked in its drawer) lists it. */
    private static View inviteRow(Application app) throws Exception {
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, InviteQueries.INVITE_SELECTION
                + " AND meetingInfo IS NOT NULL", null) == 1);
        AllInOneActivity calendar = (AllInOneActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CALENDAR").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        calendar.onInviteUpdate(new DrawerAdapter.ViewItem(DrawerAdapter.ViewType.INVITES));
        shadowOf(Looper.getMainLooper()).idle();
        InvitesFragment invites = (InvitesFragment) calendar.getSupportFragmentManager().findFragmentById(ViewIds3.main_pane);
        await(app, () -> invites.adapter.getCount() == 1);
        return invites.adapter.getView(0, null, invites.listView);
    }

    /** The system binds the app's sync service for the controller (and the directory's calls). */
    private static void bindSyncService(Application app) {
        Intent sync = new Intent(app, ExchangeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sync, sync.getComponent(),
                StartRunner.services.get(ExchangeService.class).get().onBind(sync));
    }

    /** A meeting request from the organizer as mail carries it: an iCalendar REQUEST. */
    private static String invite(String subject, String uid, String start, String end) {
        return "From: Boss <boss@example.test>\r\nTo: user1@example.test\r\nSubject: " + subject + "\r\n"
                + "Date: Tue, 15 Dec 2026 10:00:00 +0000\r\nContent-Type: text/calendar; method=REQUEST; charset=utf-8\r\n\r\n"
                + "BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:" + uid + "\r\nDTSTART:" + start + "\r\nDTEND:"
                + end + "\r\nSUMMARY:" + subject + "\r\nORGANIZER;CN=Boss:mailto:boss@example.test\r\nEND:VEVENT\r\n"
                + "END:VCALENDAR\r\n";
    }

    /** The bytes of the attachment the app loaded (its file, decrypted as the app reads it). */
    private static byte[] content(Application app, long attachmentId) throws Exception {
        Uri file = Uri.parse(Account2.CalendarAttachment.restoreAttachmentWithId(app, attachmentId).contentUri);
        try (InputStream in = new EncryptedInputStream(app.getContentResolver().openInputStream(file), AppContext
                .getInstance().getKeystoreHolder().getKeystoreDao().getEncryptionInfo(KeyScope.EMAIL, file.toString()))) {
            return in.readAllBytes();
        }
    }

    /** The app's message of the server's item. */
    private static long messageId(Application app, String serverId) {
        try (Cursor c = app.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, Account2.ID_PROJECTION,
                "syncServerId=?", new String[] {serverId}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** As await, the user refreshing again every 5 s until the condition holds. */
    private static void awaitRefreshing(Application app, Runnable refresh, BooleanSupplier condition) throws Exception {
        long[] asked = {0};
        await(app, () -> {
            if (System.currentTimeMillis() - asked[0] > 5000) {
                asked[0] = System.currentTimeMillis();
                refresh.run();
            }
            return condition.getAsBoolean();
        });
    }

    /**
     * The account's battery saver gets no peak hours at all; returns its account mailbox once that sleeps for longer
     * than a streaming connection lasts (10 minutes).
     */
    public static long awaitSleepingOffPeak(Application app, long accountId) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("batterySaverInfo", "{\"mIsEnabled\":true,\"mDays\":[]}");
        app.getContentResolver().update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), cv, null, null);
        new BatterySaverHandlerThread.BatterySaverReceiver().onReceive(app, new Intent("ACTION_REFRESH"));
        return awaitSleeping(app, accountId);
    }

    /** Returns the account's account mailbox once that sleeps for longer than a streaming connection lasts. */
    public static long awaitSleeping(Application app, long accountId) throws Exception {
        await(app, () -> Mailbox2.findMailbox(app, accountId, 68) != null);
        long accountMailbox = Mailbox2.findMailbox(app, accountId, 68).id;
        await(app, () -> {
            synchronized (ExchangeService.syncLock) {
                Long until = ExchangeService.sleepingMailboxes.get(accountMailbox);
                return until != null && until > System.currentTimeMillis() + 15 * 60000;
            }
        });
        return accountMailbox;
    }

    /** The user turns the account's battery saver off in its settings, as the screen saves it: push at any hour. */
    public static void turnBatterySaverOff(Application app, long accountId) {
        saveBatterySaver(app, accountId, "{\"mIsEnabled\":false}");
    }

    /** The user saves the account's battery saver (as its JSON) in its settings, as the screen saves it. */
    public static void saveBatterySaver(Application app, long accountId, String info) {
        ContentValues cv = new ContentValues();
        cv.put("batterySaverInfo", info);
        EmailAccount.getAccountById(app, accountId).update(app, cv);
        BatterySaverHandlerThread.requestRefresh(app);
    }

    /**
     * Lets the app run (its main looper, the services it starts) until the condition holds once, at most a minute: a
     * state the app leaves again (a Ping that a change restarts) counts.
     */
    public static void await(Application app, BooleanSupplier condition) throws Exception {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 600 && !met; i++) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                StartRunner.startService(app, started);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }
}
