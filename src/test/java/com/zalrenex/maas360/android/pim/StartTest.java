package com.zalrenex.maas360.android.pim;

import static com.zalrenex.maas360.calendar.AllInOneActivityTest.find;
import static com.zalrenex.maas360.exchange.EwsSyncTest.await;
import static com.zalrenex.maas360.exchange.EwsSyncTest.turnBatterySaverOff;
import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.maas360whatsnew.ui.WhatsNewActivity;
import com.zalrenex.maas360.android.richtexteditor.RichWebView;
import com.zalrenex.maas360.androidbase.app.docs.MaaS360DocumentViewerDelegatorActivity;
import com.zalrenex.maas360.calendar.AllInOneActivity;
import com.zalrenex.maas360.calendar.DrawerAdapter;
import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.email.activity.MessageCompose;
import com.zalrenex.maas360.email.activity.WaitingForSyncActivity;
import com.zalrenex.maas360.email.activity.Welcome;
import com.zalrenex.maas360.email.service.EmailConfigurationService;
import com.zalrenex.maas360.exchange.ExchangeService;
import com.zalrenex.maas360.notes.ui.EditNotesActivity;
import com.zalrenex.maas360.tasks.activity.TasksActivity;

import exchangeserver.ExchangeServer;
import exchangeserver.Wbxml;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Account2;
import unnamed.MailPreferences;
import unnamed.AppContext;
import unnamed.AttachmentInfo;
import unnamed.CipherConfig;
import unnamed.EasSyncTask;
import unnamed.EmailAccount;
import unnamed.EncryptedInputStream;
import unnamed.Mailbox2;
import unnamed.MessageListItem;
import unnamed.NotesContract;
import unnamed.ResourceIds3;
import unnamed.TasksContract;
import unnamed.ViewIds;
import unnamed.ViewIds3;
import unnamed.ViewIds4;
import unnamed.ViewIds5;

/**
 * The start as the user makes it: the agent activates the app, the PIM initialization makes it ready, the agent
 * provisions the mail account of its Exchange server, Welcome shows what is new once, then routes to the mail screen
 * once the first sync found the inbox, and to the calendar of the account's calendar folder. The app's log file holds
 * each step with its tag. What the server holds reaches the screens: a meeting request in the invites, answered there,
 * and a message's attachment, opened through the secure viewer; a file of the device's picker, attached to a new mail,
 * reaches the server with it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The Exchange server a test puts mail on before the start, if any. */
    ExchangeServer server;

    @After
    public void endProcess() {
        System.clearProperty("agent.server");
        System.clearProperty("agent.ssl");
        StartRunner.stopServices();
        if (server != null) {
            server.stop();
        }
    }

    final Predicate<Activity> whatsNew = top -> top instanceof WhatsNewActivity;

    @Test
    public void theStartActivatesInitializesAndRoutesThroughWelcomeLoggingEachStep() throws Exception {
        System.setProperty("agent.server", "127.0.0.1:" + StartRunner.startExchange(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2), whatsNew);

        // J7: the first start shows what is new; tapped through, Welcome goes on to the mail.
        assertTrue(String.valueOf(top), top instanceof WhatsNewActivity);
        for (int page = 0; page < 2; page++) {
            top.findViewById(ViewIds4.whats_new_activity_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        top = StartRunner.runActivities(app, shadowOf(app).getNextStartedActivity(), Duration.ofSeconds(2));
        assertTrue(((AppContext) app).isReady());
        assertTrue(String.valueOf(top), top instanceof EmailActivity);
        // The unstable network banner waits until the account's syncs kept failing for over half an hour.
        StringBuilder tree = new StringBuilder();
        StartRunner.printTree(top.getWindow().getDecorView(), "", tree);
        assertFalse(tree.toString(), tree.toString().contains(app.getString(R.string.unstable_network_banner_message)));
        EmailAccount account = EmailAccount.getAccountById(app, EmailAccount.getDefaultAccountId(app));
        account.errorCount = 31;
        assertTrue(((EmailActivity) top).showBannerForAccount(account));
        List<String> log = Files.readAllLines(StartRunner.appLog(app).toPath(), StandardCharsets.UTF_8);
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AppContext | SDK activated, starting PIM initialization")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | PIMInitializerTask | Start: Initializing PIM services")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AppContext | PIM initialization complete, app is ready for UI")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | EmailLauncherActivity | Launching com.zalrenex.maas360.android.APP_EMAIL")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AgentEmailProvisioner | CONFIGURE_SECURE_EMAIL answered: result_code 0, error_code 0")));

        // J39: the calendar opens on the calendar that the first sync made for the account's calendar folder; what
        // is new, once seen, is not shown again.
        Intent calendar = new Intent(Intent.ACTION_MAIN).addCategory("com.zalrenex.maas360.android.APP_CALENDAR")
                .setPackage(app.getPackageName());
        top = StartRunner.runActivities(app, calendar, Duration.ofSeconds(2), whatsNew);
        assertTrue(String.valueOf(top), top instanceof AllInOneActivity);
    }

    /**
     * J7 when the account's first folder sync is slow: the Welcome the agent's provisioning opens while What's new shows
     * waits for the inbox on the wait screen, whose result goes to that Welcome (not to What's new, under it), on to the
     * inbox once the folder sync found it.
     */
    @Test
    public void aStartWhoseFirstFolderSyncIsSlowStillEndsOnTheInbox() throws Exception {
        System.setProperty("agent.server", "127.0.0.1:" + StartRunner.startExchange(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);
        // The account's syncs wait (their manager busy) until the wait screen shows
        CountDownLatch waitScreen = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (ExchangeService.syncLock) {
                try {
                    waitScreen.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // ends the wait
                }
            }
        }).start();
        Activity shown = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2), whatsNew);

        app.startActivity(Welcome.buildAccountIntent(app, EmailAccount.getDefaultAccountId(app)));
        Activity top = StartRunner.runActivities(app, shown.getIntent(), Duration.ofSeconds(10), screen -> {
            if (screen instanceof WaitingForSyncActivity) {
                waitScreen.countDown();
            }
            return screen instanceof EmailActivity;
        });
        assertTrue(String.valueOf(top), top instanceof EmailActivity);
    }

    /**
     * J29 at provisioning: the agent puts the server certificate that the app does not trust to the user (PROMPT);
     * accepted, the account validates and syncs over HTTPS.
     */
    @Test
    public void theAgentPutsAnUntrustedServerCertificateToTheUserAndTheAcceptedOneValidates() throws Exception {
        System.setProperty("agent.ssl", "true");
        System.setProperty("agent.server", "localhost:" + StartRunner.startExchange(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));

        List<String> log = Files.readAllLines(StartRunner.appLog(app).toPath(), StandardCharsets.UTF_8);
        assertTrue(log.stream().anyMatch(l -> l.endsWith(
                " | AgentEmailProvisioner | The user is asked to trust the mail server's certificate CN=localhost: accepted")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AgentEmailProvisioner | CONFIGURE_SECURE_EMAIL answered: result_code 0, error_code 0")));
        assertTrue(String.valueOf(top), top instanceof EmailActivity);
    }

    // J40: a meeting request mail on the Exchange server reaches the calendar's invites view; accepted there, the
    // server puts the meeting in its calendar and takes the request out of the inbox.
    @Test
    public void aMeetingRequestFromTheServerIsListedInTheInvitesAndAcceptedThere() throws Exception {
        Application app = start("Subject: Roadmap review\r\nContent-Type: multipart/alternative; boundary=\"b\"\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nPlease come.\r\n--b\r\nContent-Type: text/calendar; method=REQUEST\r\n\r\n"
                + "BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:roadmap-1@example.com\r\nDTSTART:20270318T090000Z\r\n"
                + "DTEND:20270318T100000Z\r\nSUMMARY:Roadmap review\r\nORGANIZER:mailto:pat@example.com\r\nEND:VEVENT\r\n"
                + "END:VCALENDAR\r\n--b--\r\n");
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "subject=?", new String[] {"Roadmap review"}) == 1);
        AllInOneActivity calendar = (AllInOneActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CALENDAR").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        calendar.onInviteUpdate(new DrawerAdapter.ViewItem(DrawerAdapter.ViewType.INVITES));
        View invites = calendar.findViewById(android.R.id.content);
        await(app, () -> texts(invites).contains("Roadmap review"));

        invites.findViewById(ViewIds3.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(app, () -> server.items(8).size() == 1);
        assertEquals("Roadmap review", server.items(8).get(0).data.value(294));
        assertEquals("20270318T090000Z", server.items(8).get(0).data.value(295));
        assertTrue(server.items(2).isEmpty());
    }

    // J15: a message with a PDF on the Exchange server comes with its attachment; a tap in the message view fetches
    // it, the next opens it through the secure viewer's delegator.
    @Test
    public void aPdfOfAMessageFromTheServerOpensThroughTheSecureViewer() throws Exception {
        byte[] pdf = "%PDF-1.4 figures".getBytes(StandardCharsets.US_ASCII);
        Application app = start("Subject: Quarterly figures\r\nContent-Type: multipart/mixed; boundary=\"b\"\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nAttached.\r\n--b\r\nContent-Type: application/pdf\r\n"
                + "Content-Disposition: attachment; filename=\"figures-q3.pdf\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + Base64.getEncoder().encodeToString(pdf) + "\r\n--b--\r\n");
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "subject=? AND flagAttachment=1",
                new String[] {"Quarterly figures"}) == 1);
        Activity mail = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));
        find(mail.getWindow().getDecorView(), MessageListItem.class).performClick();
        await(app, () -> mail.findViewById(ResourceIds3.message_view_attachment) != null);
        mail.findViewById(ResourceIds3.attachments_collapsed).performClick();
        View attachment = mail.findViewById(ResourceIds3.message_view_attachment);
        assertTrue(texts(attachment).contains("figures-q3.pdf"));

        attachment.performClick();
        await(app, () -> ((AttachmentInfo) attachment.getTag()).downloaded);
        attachment.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(MaaS360DocumentViewerDelegatorActivity.class, StartRunner.resolve(app, view));
        assertEquals("figures-q3.pdf", view.getStringExtra("fileName"));
        // The file as the viewer reads it, with the key the intent hands over
        try (InputStream in = new EncryptedInputStream(app.getContentResolver().openInputStream(
                (Uri) view.getParcelableExtra("decryptedContentUri")), (CipherConfig) view.getParcelableExtra("ENCRYPTION_INFO"))) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
    }

    // Attach in a new mail offers the device's file picker (a new policy restricts no import); the file picked there
    // goes with the mail
    @Test
    public void aFilePickedThroughAttachInANewMailGoesWithIt() throws Exception {
        StartRunner.installFilePicker(RuntimeEnvironment.getApplication());
        byte[] file = {'%', 'P', 0, (byte) 0xff};
        Files.write(new File(FilePicker.folder(), "deck.bin").toPath(), file);
        Application app = start("Subject: Ferry times\r\n\r\nThe 8:15 runs again.\r\n");
        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2)).findViewById(ViewIds.fab_message_compose)
                .performClick();
        MessageCompose compose = (MessageCompose) StartRunner.runActivities(app, shadowOf(app).getNextStartedActivity(),
                Duration.ofSeconds(1));
        compose.toField.append("bob@example.com, ");
        compose.subjectField.setText("Deck");
        ((RichWebView.Bridge) shadowOf(compose.bodyEditor.getEditor()).getJavascriptInterface("editor")).onContent("Attached.");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compose).clickMenuItem(ResourceIds3.add_attachment);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        FilePicker picker = (FilePicker) Robolectric.buildActivity(StartRunner.resolve(app, pick.intent), pick.intent).setup().get();
        picker.list.performItemClick(null, 0, 0);
        picker.select.performClick();
        shadowOf(compose).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(compose).clickMenuItem(ResourceIds3.send);

        await(app, () -> server.items(5).size() == 1);
        assertArrayEquals(file, new ExchangeServer.Mime(server.items(5).get(0).mimeText()).attachments.get(0));
    }

    // The agent configures the account again (a re-provisioning, which makes it anew): the old account's syncs stop
    // with it, so its account mailbox's Ping does not run on beside the new one's
    @Test
    public void aReprovisionedAccountRunsOneSyncTaskAMailbox() throws Exception {
        Application app = start("Subject: Ferry times\r\n\r\nThe 8:15 runs again.\r\n");
        long accountId = EmailAccount.getDefaultAccountId(app);
        turnBatterySaverOff(app, accountId);
        long before = Mailbox2.findMailbox(app, accountId, 68).id;
        await(app, () -> ExchangeService.pingStatus(before) == 1);
        EmailProvisioner.configure(app, EmailProvisioner.configuration());
        awaitPinging(app, accountId, before);
        synchronized (ExchangeService.syncLock) {
            for (EasSyncTask task : ExchangeService.syncTasks.values()) {
                assertTrue(task.mailboxId + " of the old account syncs on",
                        task.isStopped() || Mailbox2.getMailboxById(app, task.mailboxId) != null);
            }
        }
    }

    // J24 through the start: a mail store whose conversations are to be built opens on the upgrade screen, whose bind
    // reaches the service that builds them, and which goes on to the inbox once they are built
    @Test
    @Config(shadows = StartRunner.Binds.class)
    public void theUpgradeScreenIsToldByItsServiceThatTheConversationsAreBuilt() throws Exception {
        Application app = start("Subject: Tide tables\r\n\r\nHigh water at six.\r\n");
        MailPreferences.getInstance(app).setConversationBuildRequired(true);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));

        assertTrue(String.valueOf(top), top instanceof EmailActivity);
        assertFalse(MailPreferences.getInstance(app).isConversationBuildRequired());
        List<String> log = Files.readAllLines(StartRunner.appLog(app).toPath(), StandardCharsets.UTF_8);
        assertTrue(log.stream().anyMatch(l -> l.contains(" | UpgradeToConversationService | Bind Service called")));
    }

    // The user allows reading the contacts: the app asks for writing them in its answer, which gets its own dialog
    // (the first request is over by then), allowed too; no denial is logged
    @Test
    public void theContactsAskedForInTheAnswerToTheFirstRequestAreAskedForInTurn() throws Exception {
        Application app = start("Subject: Tide tables\r\n\r\nHigh water at six.\r\n");

        List<String> log = Files.readAllLines(StartRunner.appLog(app).toPath(), StandardCharsets.UTF_8);
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | Email | READ_CONTACTS permission granted")));
        assertFalse(log.stream().anyMatch(l -> l.endsWith(" | Email | READ_CONTACTS permission denied")));
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.WRITE_CONTACTS));
    }

    // The agent configures the account again while the start runs: the inbox of the account it replaces finishes and
    // is taken down, so it no longer acts on the changes that follow (it started Welcome on each)
    @Test
    public void anInboxFinishedByAReprovisioningIsDestroyed() throws Exception {
        System.setProperty("agent.server", "127.0.0.1:" + StartRunner.startExchange(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);
        Activity[] inbox = {null};

        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2), top -> {
            if (inbox[0] == null && top instanceof EmailActivity && !EmailProvisioner.inProgress) {
                inbox[0] = top;
                EmailProvisioner.configure(app, EmailProvisioner.configuration());
            }
            return inbox[0] != null && inbox[0].isFinishing();
        });

        assertTrue(inbox[0].isFinishing());
        assertTrue(inbox[0].isDestroyed());
    }

    // The agent configures the account again: the account's tasks go with it, so the new account's first tasks sync
    // brings each task once
    @Test
    public void aReprovisionedAccountHoldsEachTaskOnce() throws Exception {
        Application app = start("Subject: Tide table\r\n\r\nHigh water at six.\r\n");
        long accountId = EmailAccount.getDefaultAccountId(app);
        turnBatterySaverOff(app, accountId);
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Check the buoys");
        server.addItem(7, task);
        String[] buoys = {"Check the buoys"};
        await(app, () -> Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", buoys) == 1);
        long before = Mailbox2.findMailbox(app, accountId, 68).id;
        EmailProvisioner.configure(app, EmailProvisioner.configuration());
        awaitPinging(app, accountId, before);
        Wbxml.Node later = new Wbxml.Node(29);
        later.add(608, "Oil the winch");
        server.addItem(7, later);
        await(app, () -> Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", new String[] {"Oil the winch"}) == 1);
        assertEquals(1, Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", buoys));
    }

    // The start ends once the user allowed the contacts: the notifications that the contact sync this starts asks for
    // two seconds later get their dialog in the next run, though no screen of that run is on top
    @Test
    public void theNotificationsAskedForAfterTheStartEndedGetTheirDialog() throws Exception {
        System.setProperty("agent.server", "127.0.0.1:" + StartRunner.startExchange(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);
        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2), top -> app
                .checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        await(app, () -> String.valueOf(shadowOf(app).peekNextStartedActivity()).contains("REQUEST_PERMISSIONS"));

        StartRunner.runActivities(app, shadowOf(app).getNextStartedActivity(), Duration.ofSeconds(1));

        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS));
    }

    /**
     * Waits for the re-provisioned account's mailbox (the one before replaced) to be in its Ping: the new account has
     * the policy's battery saver, which its user turns off again.
     */
    static void awaitPinging(Application app, long accountId, long before) throws Exception {
        await(app, () -> Mailbox2.findMailbox(app, accountId, 68) != null
                && Mailbox2.findMailbox(app, accountId, 68).id != before);
        turnBatterySaverOff(app, accountId);
        await(app, () -> ExchangeService.pingStatus(Mailbox2.findMailbox(app, accountId, 68).id) == 1);
    }

    // Notes over ActiveSync: the new-note button of "All notes" opens the editor, which stays open on the account of its
    // notes folder (the notes account row the folder sync made with the folder) and saves the note there
    @Test
    public void aNoteWrittenFromAllNotesOverActiveSyncIsSavedUnderItsAccount() throws Exception {
        server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), AgentSettings.get("email"));
        server.addFolder("9", "0", "Notes", 10);
        Application app = start("Subject: Tide table\r\n\r\nHigh water at six.\r\n");
        await(app, () -> Account2.count(app, NotesContract.Folders.CONTENT_URI, null, null) == 1);
        Activity notes = StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_NOTES").setPackage(app.getPackageName()), Duration.ofSeconds(1));
        notes.findViewById(ViewIds5.fab_new_notes).performClick();

        Activity edit = StartRunner.runActivities(app, shadowOf(app).getNextStartedActivity(), Duration.ofSeconds(1));
        assertTrue(String.valueOf(edit), edit instanceof EditNotesActivity);
        ((EditText) edit.findViewById(ViewIds5.edit_notes_subject)).setText("Buoy seven");
        edit.findViewById(ViewIds5.edit_note_action_done).performClick();
        await(app, () -> Account2.count(app, NotesContract.Notes.CONTENT_URI, "subject=? AND accountId=?",
                new String[] {"Buoy seven", String.valueOf(EmailAccount.getDefaultAccountId(app))}) == 1);
    }

    // The agent deletes the only account while the tasks list is open: the list loses the account's task and folder,
    // and the folder list, loaded again with no account left, ends no background work in a crash. The app is then
    // activated and initialized anew, the agent provisions a new account, and the tasks list lists its task again
    @Test
    public void theTasksListOfTheAccountTheAgentDeletesEmptiesWithoutACrash() throws Exception {
        server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), AgentSettings.get("email"));
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Check the buoys");
        server.addItem(7, task);
        Application app = start("Subject: Tide table\r\n\r\nHigh water at six.\r\n");
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory("com.zalrenex.maas360.android.APP_TASKS")
                .setPackage(app.getPackageName());
        Activity tasks = StartRunner.runActivities(app, open, Duration.ofSeconds(1));
        View screen = tasks.findViewById(android.R.id.content);
        await(app, () -> texts(screen).contains("\nCheck the buoys\n") && texts(screen).contains("\nTasks\n"));

        EmailProvisioner.send(app, "DELETE_SECURE_EMAIL", new Bundle(), null);
        // The screen finishes on the app's invalidation that follows the delete; its loads end
        await(app, () -> tasks.isFinishing() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        assertFalse(new File(app.getFilesDir().getParentFile(), "logs/crash_stack_traces.txt").exists());
        await(app, () -> !texts(screen).contains("\nCheck the buoys\n") && !texts(screen).contains("\nTasks\n"));

        // Once the new account's first sync made its inbox, the user opens the tasks list again
        await(app, () -> Account2.count(app, Mailbox2.CONTENT_URI, "type=0", null) == 1);
        View again = StartRunner.runActivities(app, open, Duration.ofSeconds(1), top -> top instanceof TasksActivity)
                .findViewById(android.R.id.content);
        await(app, () -> texts(again).contains("\nCheck the buoys\n") && texts(again).contains("\nTasks\n"));
    }

    /** Starts the app against an Exchange server (the test's own if it made one) whose inbox holds the message (its headers from Subject on). */
    Application start(String message) throws Exception {
        if (server == null) {
            server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), AgentSettings.get("email"));
        }
        server.addMessage(2, "From: Pat <pat@example.com>\r\nTo: " + server.email + "\r\nDate: Tue, 15 Dec 2026 10:00:00 +0000\r\n"
                + "MIME-Version: 1.0\r\n" + message);
        System.setProperty("agent.server", "127.0.0.1:" + server.listen(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, EmailConfigurationService.class, ExchangeService.class);
        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));
        return app;
    }
}
