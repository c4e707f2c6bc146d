package com.zalrenex.maas360.android.pim;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zalrenex.maas360.email.activity.EmailActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContext;

/**
 * The start as the user makes it: the agent activates the app, the PIM initialization makes it ready, the agent
 * provisions the mail account of its Exchange server, and Welcome routes to the mail screen once the first sync found
 * the inbox. The app's log file holds each step with its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void endProcess() {
        System.clearProperty("agent.server");
        StartRunner.stopServices();
    }

    @Test
    public void theStartActivatesInitializesAndRoutesThroughWelcomeLoggingEachStep() throws Exception {
        System.setProperty("agent.server", "127.0.0.1:" + StartRunner.startExchange(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));

        assertTrue(((AppContext) app).isReady());
        assertTrue(String.valueOf(top), top instanceof EmailActivity);
        List<String> log = Files.readAllLines(StartRunner.appLog(app).toPath(), StandardCharsets.UTF_8);
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AppContext | SDK activated, starting PIM initialization")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | PIMInitializerTask | Start: Initializing PIM services")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AppContext | PIM initialization complete, app is ready for UI")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | EmailLauncherActivity | Launching com.zalrenex.maas360.android.APP_EMAIL")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AgentEmailProvisioner | CONFIGURE_SECURE_EMAIL answered: result_code 0, error_code 0")));
    }
}
