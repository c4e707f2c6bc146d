package com.zalrenex.maas360.android.pim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.maas360whatsnew.ui.WhatsNewActivity;
import com.zalrenex.maas360.calendar.AllInOneActivity;
import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContext;
import unnamed.EmailAccount;
import unnamed.ViewIds4;

/**
 * The start as the user makes it: the agent activates the app, the PIM initialization makes it ready, the agent
 * provisions the mail account of its Exchange server, Welcome shows what is new once, then routes to the mail screen
 * once the first sync found the inbox, and to the calendar of the account's calendar folder. The app's log file holds
 * each step with its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void endProcess() {
        System.clearProperty("agent.server");
        System.clearProperty("agent.ssl");
        StartRunner.stopServices();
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
}
