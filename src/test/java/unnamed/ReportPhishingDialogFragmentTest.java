/*
 * Drives the phishing check and the report it leads to in two set-ups. The first three tests save
 * an account, mailbox and message directly through MailApp, switch the checks on through agent.*
 * system properties, and call PhishingChecker by hand. The last three start the whole application
 * against a local test server, open the mail in the message view and pick Report phishing from its
 * menu. Work runs off the test thread, so each step waits with MailApp.idleUntil on a condition in
 * the database, the dialogs or the server, and tearDown removes every property and stops the
 * started services.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.dao.provider.MtdProvider;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.pim.MaaS360PIMApplication;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.calendar.AllInOneActivityTest;
import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.exchange.ExchangeService;

import exchangeserver.ExchangeServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A mail whose link the agent rates malicious is flagged as phishing; the user reports it, the report goes to the
 * policy's addresses and the mail leaves the mailbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class ReportPhishingDialogFragmentTest {

    @After
    public void tearDown() {
        // System properties outlive a test, so every one any test here sets is cleared;
        // stopServices ends what StartRunner started in the full-application tests.
        System.clearProperty("agent.phishing.enabled");
        System.clearProperty("agent.phishing.notifyAdmin");
        System.clearProperty("agent.mtd.unsafeUrls");
        System.clearProperty("agent.version");
        System.clearProperty("agent.server");
        System.clearProperty("agent.persona.reportPhishingEmailAddresses.0");
        System.clearProperty("agent.persona.reportPhishingMailAs");
        StartRunner.stopServices();
    }

    @Test
    public void aMailWithALinkTheAgentRatesMaliciousIsFlaggedAndReportingItRemovesIt() throws Exception {
        System.setProperty("agent.phishing.enabled", "true");
        // With notifyAdmin false the check only flags the mail and the report waits for the
        // dialog; the second test leaves it unset and finds a report in the outbox without any
        // dialog.
        System.setProperty("agent.phishing.notifyAdmin", "false");
        // The unsafe host list names phish.example, the host of the link in the message body, so
        // that link is the one rated malicious.
        System.setProperty("agent.mtd.unsafeUrls", "phish.example");
        final Application app = RuntimeEnvironment.getApplication();
        // Registering the provider under its authority lets content-resolver queries for that
        // authority reach it inside Robolectric.
        Robolectric.setupContentProvider(MtdProvider.class, MtdProvider.AUTHORITY);
        // The agent hands the policy with the phishing checks on
        AccountAuthStore.instance.loadPimAppConfig();
        final EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        ContentValues smartForward = new ContentValues();
        smartForward.put("flags", 0x80);
        account.update(app, smartForward);
        // Mailbox type 0 holds the checked mail; the report is later looked up in a mailbox of
        // type 4, the one the test treats as the outbox.
        Mailbox2 inbox = MailApp.saveMailbox(app, account, 0, "Inbox");
        final Account2.EmailMessage2 message = MailApp.saveMessage(app, inbox, "it@bank.example",
                "Your password expires: renew it at http://phish.example/login");

        // The message view asks for the check when it shows the mail
        PhishingChecker.getInstance(app).onPolicyChanged();
        // The result is not there when checkMessage returns, so the test polls until the stored
        // phishingState reaches 3, the value it treats as flagged.
        PhishingChecker.getInstance(app).checkMessage(message.id);
        MailApp.idleUntil(() -> Account2.EmailMessage2.getMessageById(app, message.id).phishingState == 3);
        assertEquals(3, Account2.EmailMessage2.getMessageById(app, message.id).phishingState);

        BaseActivity2 activity = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        // The address list is passed in directly; the confirmation dialog appears only after the
        // main looper runs.
        ReportPhishingDialogFragment.reportPhishing(activity, message.id, account.id,
                new ArrayList<String>(Arrays.asList("security@example.test")), false);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success text is read from resources so the wait compares against exactly what the
        // result dialog shows.
        final String success = app.getString(R.string.report_phishing_success);
        MailApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Pressing OK on the result dialog and idling the looper lets the removal of the reported
        // mail finish before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The reported mail is gone from the database; the report is the next message saved, so
        // its id is the flagged message's id plus one.
        assertNull(Account2.EmailMessage2.getMessageById(app, message.id));
        Mailbox2 outbox = Mailbox2.findMailbox(app, account.id, 4);
        Account2.EmailMessage2 report = Account2.EmailMessage2.getMessageById(app, message.id + 1);
        assertEquals(outbox.id, report.mailboxKey);
        assertEquals("security@example.test", ContactPair.parseFirst(report.toList).getAddress());
    }

    @Test
    public void aFlaggedMailGoesToTheAdminsAndTheAgentGetsTheSecurityEvent() throws Exception {
        System.setProperty("agent.phishing.enabled", "true");
        System.setProperty("agent.mtd.unsafeUrls", "phish.example");
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MtdProvider.class, MtdProvider.AUTHORITY);
        // An agent that takes security events (7.90 and later), with the policy's admin addresses
        System.setProperty("agent.version", "800");
        // The agent version 800 is given both as a property and in the AgentAppInfo, along with
        // default security info and policy objects.
        AgentAppInfo.setAgentInfo(new AgentAppInfo(AgentSettings.get("package"), 800,
                new MaaS360DeviceSecurityInfo(false), new MaaS360Policy()));
        AccountAuthStore.instance.loadPimAppConfig();
        // The device id given here starts the event's cuid: for a message with id 5 the expected
        // cuid is LOCALDEVICE0001-5.
        AccountAuthStore.instance.setMaaS360Context(new MaaS360Context("user1@example.test", "user1", "EXAMPLE",
                "user1@example.test", "LOCALDEVICE0001", AgentSettings.get("package")));
        final EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        ContentValues smartForward = new ContentValues();
        smartForward.put("flags", 0x80);
        account.update(app, smartForward);
        Mailbox2 inbox = MailApp.saveMailbox(app, account, 0, "Inbox");
        final Account2.EmailMessage2 message = MailApp.saveMessage(app, inbox, "it@bank.example",
                "Your password expires: renew it at http://phish.example/login");

        PhishingChecker.getInstance(app).onPolicyChanged();
        PhishingChecker.getInstance(app).checkMessage(message.id);
        // The report is queued first, then the event is written
        MailApp.idleUntil(() -> CollectionUtils.queryInteger(app, ReputationUris.SECURITY_EVENTS_URI,
                new String[] {"count(*)"}, null, null, null, 0, 0) > 0);

        Mailbox2 outbox = Mailbox2.findMailbox(app, account.id, 4);
        Account2.EmailMessage2 report = Account2.EmailMessage2.getMessageById(app, message.id + 1);
        assertEquals(outbox.id, report.mailboxKey);
        assertEquals("security@example.test", ContactPair.parseFirst(report.toList).getAddress());
        // try-with-resources closes the cursor even when an assert inside the block fails.
        try (Cursor events = app.getContentResolver().query(ReputationUris.SECURITY_EVENTS_URI,
                new String[] {"cuid", "attributes"}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("LOCALDEVICE0001-" + message.id, events.getString(0));
            // The event's attributes column holds a JSON object naming the link that was rated and
            // the mail's sender.
            JSONObject attributes = new JSONObject(events.getString(1));
            assertEquals("http://phish.example/login", attributes.getString("url"));
            assertEquals("it@bank.example", attributes.getString("sender"));
        }
    }

    /** A mail with an empty text body is checked by the links of its HTML body. */
    @Test
    public void theLinkOfAMailWithOnlyAnHtmlBodyIsChecked() throws Exception {
        System.setProperty("agent.phishing.enabled", "true");
        System.setProperty("agent.phishing.notifyAdmin", "false");
        System.setProperty("agent.mtd.unsafeUrls", "phish.example");
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MtdProvider.class, MtdProvider.AUTHORITY);
        AccountAuthStore.instance.loadPimAppConfig();
        final EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        Mailbox2 inbox = MailApp.saveMailbox(app, account, 0, "Inbox");
        final Account2.EmailMessage2 message = MailApp.saveMessage(app, inbox, "it@bank.example",
                "Your password expires");
        ContentValues body = new ContentValues();
        // The text body is emptied and the link exists only in the href of an anchor in the HTML
        // body.
        body.put("textContent", "");
        body.put("htmlContent", "<p>Renew it at <a href=\"http://phish.example/login\">your bank</a></p>");
        Account2.MessageBodies.updateBodyByMessageId(app, message.id, body);

        PhishingChecker.getInstance(app).onPolicyChanged();
        PhishingChecker.getInstance(app).checkMessage(message.id);
        // The wait accepts any state of 2 or more, so a finished check with a result other than 3
        // ends the wait and fails the next assert instead of timing out.
        MailApp.idleUntil(() -> Account2.EmailMessage2.getMessageById(app, message.id).phishingState >= 2);
        assertEquals(3, Account2.EmailMessage2.getMessageById(app, message.id).phishingState);
    }

    /**
     * The agent's policy names the admins' addresses: the message view offers Report phishing, which sends the mail to
     * them before it says "Reported"; OK returns to the list, and the mail goes to Trash, on the server too.
     */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void theMessageViewReportsAMailToTheAddressesOfThePolicy() throws Exception {
        ExchangeServer server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"),
                AgentSettings.get("email"));
        EmailActivity mail = reportFromTheMessageView(server);
        // reportFromTheMessageView returns once the success dialog shows; server folder 5 is where
        // the tests read the sent report from.
        assertFalse(server.items(5).isEmpty());
        String sent = server.items(5).get(0).mimeText();
        assertEquals("abuse@example.test", new ExchangeServer.Mime(sent).header("To"));
        // A forward of the reported mail, whose text the server adds to the report (after its body or within it)
        String reported = "Renew it at http://bank.example.net/login";
        assertTrue(sent, sent.contains(reported) || new ExchangeServer.Mime(sent).text.contains(reported));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MailApp.idleUntil(() -> server.items(4).size() == 1);
        // The server is stopped before the last checks, which read the items it already holds and
        // the activity's state.
        server.stop();
        // No pager fragment left means the view went back to the message list.
        assertFalse(mail.uiController.hasPagerFragment());
        assertEquals(1, server.items(4).size());
    }

    /** A policy asking for the report as an attachment: the mail goes to the addresses attached whole. */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void aPolicyAskingForAnAttachmentSendsTheMailAttached() throws Exception {
        // A reportPhishingMailAs of 2 is the policy value this test pairs with sending the mail as
        // an attachment.
        System.setProperty("agent.persona.reportPhishingMailAs", "2");
        ExchangeServer server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"),
                AgentSettings.get("email"));
        reportFromTheMessageView(server);
        // Unlike the previous test, this one waits for the server to hold the sent report before
        // reading it.
        MailApp.idleUntil(() -> !server.items(5).isEmpty());
        server.stop();
        ExchangeServer.Mime sent = new ExchangeServer.Mime(server.items(5).get(0).mimeText());
        // The first attachment is named email.eml, and its UTF-8 text holds the reported mail's
        // body line.
        assertEquals("email.eml", sent.attachmentNames.get(0));
        assertTrue(new String(sent.attachments.get(0), "UTF-8").contains("Renew it at http://bank.example.net/login"));
    }

    /**
     * The sync service builds a mailbox's task while it holds its lock, and the task waits for EasSyncTask's lock: a
     * report saved while the service holds its lock leaves EasSyncTask's lock free, and goes once the service lets go.
     */
    @Test
    @Config(application = MaaS360PIMApplication.class)
    public void aReportWaitingForTheSyncServiceLetsItBuildATask() throws Exception {
        ExchangeServer server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"),
                AgentSettings.get("email"));
        askToReport(server);
        Application app = RuntimeEnvironment.getApplication();
        // The thread is created here but started inside the synchronized block, only after the
        // report has been saved.
        Thread task = new Thread(() -> EasSyncTask.reloadAcceptedCerts(app)); // as a new sync task does
        boolean waited;
        // The test holds ExchangeService.syncLock for the whole block, so the confirmation, the
        // saving of the report and the thread's run all happen while the service's lock is taken.
        synchronized (ExchangeService.syncLock) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The query counts messages in mailboxes of type 4; a positive count means the report
            // has been saved.
            MailApp.idleUntil(() -> CollectionUtils.queryInteger(app, Account2.EmailMessage2.CONTENT_URI,
                    new String[] {"count(*)"}, "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=4)", null, null, 0, 0) > 0);
            task.start();
            // The join is bounded at five seconds so a blocked thread cannot hang the test;
            // isAlive afterwards tells whether it was still running.
            task.join(5000);
            waited = task.isAlive();
        }
        assertFalse(waited);
        // Once the block ends and the lock is free, the report is expected to reach the server.
        MailApp.idleUntil(() -> !server.items(5).isEmpty());
        server.stop();
        assertEquals("abuse@example.test", new ExchangeServer.Mime(server.items(5).get(0).mimeText()).header("To"));
    }

    /** The app from its start with a mail on the server, the mail reported from its message view, up to the result. */
    private static EmailActivity reportFromTheMessageView(ExchangeServer server) throws Exception {
        Activity mail = askToReport(server);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.report_phishing_success);
        MailApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(success, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The launcher's activity is cast to EmailActivity, whose uiController the calling test
        // reads.
        return (EmailActivity) mail;
    }

    /** The app from its start with a mail on the server, the mail opened and Report phishing chosen in its view. */
    private static Activity askToReport(ExchangeServer server) throws Exception {
        // The raw message, with CRLF line ends and a blank line before its body, goes into server
        // folder 2 before the app starts, so it is already there when the app first loads its
        // list.
        server.addMessage(2, "From: it@bank.example\r\nTo: user1@example.test\r\nSubject: Renew your password\r\n\r\n"
                + "Renew it at http://bank.example.net/login\r\n");
        // listen is asked for port 0, and its result becomes the port in agent.server, the address
        // the app is pointed at.
        System.setProperty("agent.server", "127.0.0.1:" + server.listen(0));
        // This is the address the full-application tests expect in the report's To header.
        System.setProperty("agent.persona.reportPhishingEmailAddresses.0", "abuse@example.test");
        Application app = RuntimeEnvironment.getApplication();
        // The start steps run in this order: a fresh process, the providers, the agent, the sync
        // service, then the launcher's activities, given a two-second Duration.
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);
        Activity mail = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));
        // The list item, the toolbar and the menu item each appear asynchronously, so each one is
        // waited for before it is used.
        MailApp.idleUntil(() -> AllInOneActivityTest.find(mail.getWindow().getDecorView(), MessageListItem.class) != null);
        AllInOneActivityTest.find(mail.getWindow().getDecorView(), MessageListItem.class).performClick();
        Toolbar toolbar = AllInOneActivityTest.find(mail.getWindow().getDecorView(), Toolbar.class);
        MailApp.idleUntil(() -> toolbar.getMenu().findItem(ResourceIds3.report_phishing) != null);

        assertTrue(toolbar.getMenu().findItem(ResourceIds3.report_phishing).isVisible());
        assertTrue(shadowOf(mail).clickMenuItem(ResourceIds3.report_phishing));
        // Idling runs the menu action, so the confirmation dialog exists when the caller clicks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return mail;
    }
}
