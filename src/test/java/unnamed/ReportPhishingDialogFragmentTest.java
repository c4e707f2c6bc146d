package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;

import com.zalrenex.maas360.android.control.dao.provider.MtdProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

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
        System.clearProperty("agent.phishing.enabled");
        System.clearProperty("agent.phishing.notifyAdmin");
        System.clearProperty("agent.mtd.unsafeUrls");
        MailApp.reset();
    }

    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aMailWithALinkTheAgentRatesMaliciousIsFlaggedAndReportingItRemovesIt() throws Exception {
        System.setProperty("agent.phishing.enabled", "true");
        System.setProperty("agent.phishing.notifyAdmin", "false");
        System.setProperty("agent.mtd.unsafeUrls", "phish.example");
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MtdProvider.class, MtdProvider.AUTHORITY);
        // The agent hands the policy with the phishing checks on
        AccountAuthStore.instance.loadPimAppConfig();
        final EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        ContentValues smartForward = new ContentValues();
        smartForward.put("flags", 0x80);
        account.update(app, smartForward);
        Mailbox2 inbox = MailApp.saveMailbox(app, account, 0, "Inbox");
        final Account2.EmailMessage2 message = MailApp.saveMessage(app, inbox, "it@bank.example",
                "Your password expires: renew it at http://phish.example/login");

        // The message view asks for the check when it shows the mail
        PhishingChecker.getInstance(app).onPolicyChanged();
        PhishingChecker.getInstance(app).checkMessage(message.id);
        idleUntil(() -> Account2.EmailMessage2.getMessageById(app, message.id).phishingState == 3);
        assertEquals(3, Account2.EmailMessage2.getMessageById(app, message.id).phishingState);

        BaseActivity2 activity = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        ReportPhishingDialogFragment.reportPhishing(activity, message.id, account.id,
                new ArrayList<String>(Arrays.asList("security@example.test")), false);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String success = app.getString(R.string.report_phishing_success);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(Account2.EmailMessage2.getMessageById(app, message.id));
        Mailbox2 outbox = Mailbox2.findMailbox(app, account.id, 4);
        Account2.EmailMessage2 report = Account2.EmailMessage2.getMessageById(app, message.id + 1);
        assertEquals(outbox.id, report.mailboxKey);
        assertEquals("security@example.test", ContactPair.parseFirst(report.toList).getAddress());
    }
}
