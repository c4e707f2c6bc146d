package com.zalrenex.maas360.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.setup.AccountCommitter;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import exchangeserver.ExchangeServer;
import exchangeserver.Wbxml;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import unnamed.Account2;
import unnamed.ContactsContract2;
import unnamed.DeviceIdStore;
import unnamed.EasSyncTask;
import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.NotesContract;
import unnamed.ReadyApp;
import unnamed.TasksContract;
import unnamed.TasksDatabaseHelper;
import unnamed.WindowSetup;

// The sync engine against the local ActiveSync server: the service provisions the device, syncs the folder list (with the
// app's contacts, tasks and notes folders and the folder flags), the inbox and the tasks, sends the outbox and the changes
// made on the device, and starts a folder afresh when the server lost its sync key.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class InboxSyncTest {
    private final ExchangeServer server = new ExchangeServer("ann", "secret", "ann@example.com");
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<ExchangeService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void theServiceSyncsTheAccountsFoldersInboxAndTasks() throws Exception {
        server.addMessage(2, "From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Budget\r\n"
                + "Date: Tue, 15 Dec 2026 10:00:00 +0000\r\nMessage-ID: <1@example.com>\r\n\r\nThe numbers.\r\n");
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Pay rent");
        task.add(586, "0");
        server.addItem(7, task);
        EmailAccount account = startAccount();

        await(() -> count(Mailbox2.findMailbox(context, account.id, 0)) == 1);
        assertNotNull(Mailbox2.findMailbox(context, account.id, 5));
        try (Cursor c = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI,
                Account2.EmailMessage2.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(Mailbox2.findMailbox(context, account.id, 0).id)}, null)) {
            c.moveToFirst();
            Account2.EmailMessage2 message = Account2.restoreContent(c, Account2.EmailMessage2.class);
            assertEquals("Budget", message.subject);
            assertTrue(message.fromList.contains("bob@example.com"));
        }
        await(() -> Account2.count(context, TasksContract.Tasks.CONTENT_URI, "subject=?", new String[] {"Pay rent"}) == 1);
    }

    @Test
    public void aSyncedMessageCarriesThePreviewOfItsBody() throws Exception {
        server.addMessage(2, "From: bob@example.com\r\nTo: ann@example.com\r\nSubject: Offsite\r\n\r\nThe bus leaves at nine.\r\n");
        EmailAccount account = startAccount();
        await(() -> count(Mailbox2.findMailbox(context, account.id, 0)) == 1);
        assertEquals(1, Account2.count(context, Account2.EmailMessage2.CONTENT_URI, "subject=? AND snippet=?",
                new String[] {"Offsite", "The bus leaves at nine."}));
    }

    @Test
    public void aMessageSentFromTheAppLeavesThroughTheOutbox() throws Exception {
        EmailAccount account = startAccount();
        await(() -> Mailbox2.findMailbox(context, account.id, 4) != null);
        // The system binds the app's sync service for the controller
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ExchangeService.class), service.get().onBind(new Intent(context, ExchangeService.class)));

        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = account.id;
        message.fromList = "ann@example.com";
        message.toList = "bob@example.com";
        message.subject = "Minutes";
        message.text = "Attached below.";
        Controller.getInstance(context).sendMessage(message);

        await(() -> server.items(5).size() == 1);
        assertTrue(server.items(5).get(0).mimeText().contains("Subject: Minutes"));
        await(() -> count(Mailbox2.findMailbox(context, account.id, 4)) == 0);
    }

    @Test
    public void aForwardOfAMailDeletedBeforeTheOutboxSentItCarriesTheOriginal() throws Exception {
        server.addMessage(2, "From: bob@example.com\r\nTo: ann@example.com\r\nSubject: Quarterly\r\n\r\nFigures inside.\r\n");
        EmailAccount account = startAccount();
        await(() -> count(Mailbox2.findMailbox(context, account.id, 0)) == 1 && Mailbox2.findMailbox(context, account.id, 6) != null
                && ExchangeService.pingStatus(Mailbox2.findMailbox(context, account.id, 0).id) == 0);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ExchangeService.class), service.get().onBind(new Intent(context, ExchangeService.class)));

        Account2.EmailMessage2 forward = new Account2.EmailMessage2();
        forward.accountKey = account.id;
        forward.fromList = "ann@example.com";
        forward.toList = "carol@example.com";
        forward.subject = "Fw: Quarterly";
        forward.text = "See below.";
        forward.flags = 2;
        forward.sourceKey = messageId("Quarterly");
        // The original goes to Trash on the device before the outbox's sync starts (the service waits meanwhile)
        synchronized (ExchangeService.syncLock) {
            Controller.getInstance(context).sendMessage(forward);
            Controller.getInstance(context).deleteMessage(forward.sourceKey);
        }
        await(() -> server.items(5).size() == 1);
        assertTrue(new ExchangeServer.Mime(server.items(5).get(0).mimeText()).text.contains("Figures inside."));
        // Once it went, the original's move to Trash reaches the server
        await(() -> server.items(4).size() == 1);
    }

    @Test
    public void aSyncKeyTheServerLostStartsTheInboxAfresh() throws Exception {
        server.addMessage(2, "From: bob@example.com\r\nTo: ann@example.com\r\nSubject: First\r\n\r\nText\r\n");
        EmailAccount account = startAccount();
        await(() -> count(Mailbox2.findMailbox(context, account.id, 0)) == 1);

        synchronized (server) {
            server.states.clear(); // the server forgot the device's sync keys
        }
        server.addMessage(2, "From: bob@example.com\r\nTo: ann@example.com\r\nSubject: Second\r\n\r\nText\r\n");
        ExchangeService.startManualSync(Mailbox2.findMailbox(context, account.id, 0).id, 1, null);
        await(() -> count(Mailbox2.findMailbox(context, account.id, 0)) == 2);
        assertEquals(1, Account2.count(context, Account2.EmailMessage2.CONTENT_URI, "subject=?", new String[] {"First"}));
        assertEquals(2, server.items(2).size()); // the reset cleared the inbox on the device only
    }

    @Test
    public void messagesReadFlaggedMovedAndDeletedOnTheDeviceReachTheServerWithoutARefresh() throws Exception {
        server.addFolder("9", "0", "Projects", 12);
        for (String subject : new String[] {"First", "Second", "Third"}) {
            server.addMessage(2, "From: bob@example.com\r\nTo: ann@example.com\r\nSubject: " + subject + "\r\n\r\nText\r\n");
        }
        EmailAccount account = startAccount();
        await(() -> count(Mailbox2.findMailbox(context, account.id, 0)) == 3 && Mailbox2.findMailbox(context, account.id, 6) != null
                && ExchangeService.pingStatus(Mailbox2.findMailbox(context, account.id, 0).id) == 0);
        Mailbox2 inbox = Mailbox2.findMailbox(context, account.id, 0);
        Mailbox2 projects = Mailbox2.findMailbox(context, account.id, 1);

        // Made on the device while the account's Ping waits: the changes go up at once, no refresh asked
        Controller.getInstance(context).setMessageRead(messageId("First"), true);
        Controller.getInstance(context).setMessageFavorite(messageId("First"), true);
        WindowSetup.moveMessages(context, projects.id, new long[] {messageId("Second")});
        Controller.getInstance(context).deleteMessage(messageId("Third"));
        await(() -> server.items(2).size() == 1 && server.items(2).get(0).read && server.items(2).get(0).flagged
                && server.items(12).size() == 1 && server.items(4).size() == 1
                && Account2.count(context, Account2.EmailMessage2.UPDATED_CONTENT_URI, null, null) == 0);
        assertEquals(1, count(inbox));
        assertEquals(0, Account2.count(context, Account2.EmailMessage2.DELETED_CONTENT_URI, null, null));
    }

    @Test
    public void aTaskMadeOnTheDeviceReachesTheServerWithoutARefresh() throws Exception {
        EmailAccount account = startAccount();
        await(() -> Mailbox2.findMailbox(context, account.id, 67) != null
                && Mailbox2.findMailbox(context, account.id, 67).syncTime > 0
                && ExchangeService.pingStatus(Mailbox2.findMailbox(context, account.id, 67).id) == 0);
        Mailbox2 tasks = Mailbox2.findMailbox(context, account.id, 67);

        // As the task screen saves it, in the tasks account the sync keeps for the account
        ContentValues task = new ContentValues();
        try (Cursor c = context.getContentResolver().query(TasksContract.TaskAccounts.CONTENT_URI, Account2.ID_PROJECTION,
                "accountName=?", new String[] {account.emailAddress}, null)) {
            c.moveToFirst();
            task.put("accountId", c.getLong(0));
        }
        task.put("mailboxId", tasks.id);
        task.put("subject", "Renew the lease");
        context.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, task);
        await(() -> server.items(7).size() == 1);
        assertEquals("Renew the lease", server.items(7).get(0).data.value(608));
    }

    @Test
    public void aServerErrorIsTheInboxsLastResultUntilASyncSucceeds() throws Exception {
        EmailAccount account = startAccount();
        await(() -> Mailbox2.findMailbox(context, account.id, 0) != null
                && ExchangeService.pingStatus(Mailbox2.findMailbox(context, account.id, 0).id) == 0
                && Mailbox2.findMailbox(context, account.id, 0).syncTime > 0);
        long inboxId = Mailbox2.findMailbox(context, account.id, 0).id;

        server.syncFailure = "5";
        ExchangeService.startManualSync(inboxId, 1, null);
        await(() -> Mailbox2.getMailboxById(context, inboxId).uiLastSyncResult == 21);
        server.syncFailure = null;
        server.addMessage(2, "From: bob@example.com\r\nTo: ann@example.com\r\nSubject: Later\r\n\r\nText\r\n");
        ExchangeService.startManualSync(inboxId, 1, null);
        await(() -> count(Mailbox2.getMailboxById(context, inboxId)) == 1
                && Mailbox2.getMailboxById(context, inboxId).uiLastSyncResult == 0);
    }

    @Test
    public void theFolderSyncMakesTheContactsTasksAndNotesFoldersAndTheMailFoldersFlags() throws Exception {
        server.addFolder("9", "0", "Notes", 10);
        server.addFolder("10", "1", "Projects", 12);
        EmailAccount account = startAccount();

        // The folders the screens save into: a new task or contact has its folder, the notes screen its notes'
        String[] tasks = {server.folderOfType(7).id};
        String[] contacts = {server.folderOfType(9).id};
        await(() -> Account2.count(context, TasksContract.TasksFolders.CONTENT_URI, "source_id=? AND is_deleted=0", tasks) == 1
                && Account2.count(context, ContactsContract2.AccountsContract.CONTENT_URI, "source_id=? AND is_deleted=0",
                        contacts) == 1
                && Account2.count(context, NotesContract.Folders.CONTENT_URI, "source_id=? AND is_deleted=0",
                        new String[] {"9"}) == 1);
        // The move dialog offers a mail folder by the flag the hierarchy pass sets
        await(() -> Mailbox2.findByFolderId(context, account.id, "10") != null
                && (Mailbox2.findByFolderId(context, account.id, "10").flags & 0x10) != 0);
    }

    @Test
    public void aStoppedSyncKeepsItsMailboxUntilItsThreadEndsSoARestartRunsOneTaskAMailbox() throws Exception {
        EmailAccount account = startAccount();
        // the inbox synced (the Ping asks for it after the folder sync made it), the account's mailbox is in its Ping
        await(() -> Mailbox2.findMailbox(context, account.id, 0) != null
                && Mailbox2.findMailbox(context, account.id, 0).syncTime > 0
                && ExchangeService.pingStatus(Mailbox2.findMailbox(context, account.id, 68).id) == 1);
        long accountMailbox = Mailbox2.findMailbox(context, account.id, 68).id;
        EasSyncTask pinging;
        synchronized (ExchangeService.syncLock) {
            pinging = ExchangeService.syncTasks.get(accountMailbox);
        }

        // The account's syncs start over (as when the agent configures it again) while the stopped Ping's thread is
        // still on its way out (held where it clears its notification)
        synchronized (pinging.getSyncLock()) {
            ExchangeService.restartAccountSync(context, account.id, false, false);
            assertEquals(1, ExchangeService.pingStatus(accountMailbox));
            synchronized (ExchangeService.syncLock) {
                assertSame(pinging, ExchangeService.syncTasks.get(accountMailbox));
            }
        }
        // Once it ended, the account's mailbox syncs again
        await(() -> {
            synchronized (ExchangeService.syncLock) {
                EasSyncTask task = ExchangeService.syncTasks.get(accountMailbox);
                return task != null && task != pinging;
            }
        });
    }

    /**
     * An account on the local server, as the agent's configure command builds and commits it, and the sync service started.
     */
    private EmailAccount startAccount() throws Exception {
        TasksDatabaseHelper.INSTANCE = null;
        Robolectric.setupContentProvider(EmailProvider.class, Account2.AUTHORITY);
        // Rows an earlier test's app may have left go first: this test's account is the only one
        for (Uri table : new Uri[] {EmailAccount.ACCOUNT_URI, Mailbox2.CONTENT_URI, Account2.EmailMessage2.CONTENT_URI,
                Account2.EmailMessage2.UPDATED_CONTENT_URI, Account2.EmailMessage2.DELETED_CONTENT_URI}) {
            context.getContentResolver().delete(table, null, null);
        }
        int port = server.listen(0);
        DeviceIdStore.writeDeviceIdFile(context, "LOCALDEVICE0001");
        EmailAccount account = new EmailAccount();
        account.getIncomingServer(context).setCredentials("ann", "secret");
        account.getIncomingServer(context).configureServer("eas", "localhost:" + port, 80, 0, null, null, null);
        account.setEmailAddress("ann@example.com");
        // The protocol version the validation agrees with the server, and the S/MIME settings the agent's configuration gives
        account.protocolVersion = "14.1";
        account.smimeSettings = new SMIMESettingsInfo().toJson();
        // Its user turned the battery saver off: the folders are pushed at any hour (off peak the saver syncs them hourly)
        account.batterySaverInfo = "{\"mIsEnabled\":false}";
        AccountCommitter.commit(context, account);
        service = Robolectric.buildService(ExchangeService.class).create().startCommand(0, 1);
        return account;
    }

    private long messageId(String subject) {
        try (Cursor c = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, Account2.ID_PROJECTION,
                "subject=?", new String[] {subject}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private int count(Mailbox2 mailbox) {
        return mailbox == null ? -1 : Account2.count(context, Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(mailbox.id)});
    }

    /** Waits until the condition holds once: a state the sync leaves again (an idle inbox the next Ping asks for) counts. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 600 && !met; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }
}
