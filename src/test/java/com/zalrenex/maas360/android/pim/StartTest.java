package com.zalrenex.maas360.android.pim;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContext;

/**
 * The start as the user makes it: the agent activates the app, the PIM initialization makes it ready and Welcome
 * routes; with no mail account provisioned Welcome finishes. The app's log file holds each step with its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theStartActivatesInitializesAndRoutesThroughWelcomeLoggingEachStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));

        assertTrue(((AppContext) app).isReady());
        assertNull("Welcome finishes when there is no mail account", top);
        List<String> log = Files.readAllLines(StartRunner.appLog(app).toPath(), StandardCharsets.UTF_8);
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AppContext | SDK activated, starting PIM initialization")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | PIMInitializerTask | Start: Initializing PIM services")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | AppContext | PIM initialization complete, app is ready for UI")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | EmailLauncherActivity | Launching com.zalrenex.maas360.android.APP_EMAIL")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" | Email | Finishing Welcome activity as no account found")));
    }
}
