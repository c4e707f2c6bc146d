/*
 * Starts the app from its launcher with a minimum app version set through system properties, and
 * checks where the start lands. It should land on ForceUpgradeActivity when the minimum is out of
 * reach. It should not land there when the minimum is below the app's version, or after the user
 * has put the prompt off. Each test resets the process and installs the providers and the agent.
 * StartRunner.runActivities then runs the started screens until the given predicate matches or the
 * time runs out, and each test asserts on the screen it returns.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrenex.maas360.android.maas360whatsnew.ui.WhatsNewActivity;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.activity.EmailLauncherActivity;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ViewIds2;
import unnamed.ViewIds4;

@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeActivityTest {

    /**
     * System properties last for the whole JVM, so clearing them here keeps one test's policy and
     * server address out of the next test; the services a test started are stopped for the same
     * reason.
     */
    @After
    public void agentDefault() {
        System.clearProperty("agent.persona.minimumAppVersion");
        System.clearProperty("agent.persona.allowUpgradeCancel");
        System.clearProperty("agent.server");
        StartRunner.stopServices();
    }

    /** The agent's policy asks for a newer app than the installed one and lets no one put it off. */
    @Test
    public void theStartPromptsAndBackIsIgnoredWhenCancelIsNotAllowed() throws Exception {
        // Integer.MAX_VALUE is above any version the app can have, so the minimum can never be met
        // and the prompt has to show.
        System.setProperty("agent.persona.minimumAppVersion", String.valueOf(Integer.MAX_VALUE));
        System.setProperty("agent.persona.allowUpgradeCancel", "false");
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);

        // Runs the screens from the launcher for up to ten seconds, stopping as soon as a
        // ForceUpgradeActivity is on top.
        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(10),
                a -> a instanceof ForceUpgradeActivity);

        assertTrue(String.valueOf(top), top instanceof ForceUpgradeActivity);
        // With cancel not allowed, back must leave the prompt open, so the screen is not finishing
        // afterwards.
        top.onBackPressed();
        assertFalse(top.isFinishing());
    }

    /** A prompt that the user puts off for some hours is not shown again when the next screen opens. */
    @Test
    public void aPromptPutOffWaitsForTheChosenInterval() throws Exception {
        System.setProperty("agent.persona.minimumAppVersion", String.valueOf(Integer.MAX_VALUE));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(10),
                a -> a instanceof ForceUpgradeActivity);
        assertTrue(String.valueOf(top), top instanceof ForceUpgradeActivity);

        ((Spinner) top.findViewById(ViewIds2.prompt_after_days_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.isFinishing());

        Robolectric.buildActivity(EmailLauncherActivity.class).setup();
        // Drains every activity started since then and fails if any targets ForceUpgradeActivity;
        // an intent with no component compares as null, which never equals the class name.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started), ForceUpgradeActivity.class.getName().equals(
                    started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    /** The app's version (the manifest's): what's new names it, and a policy's minimum below it prompts nothing. */
    @Test
    public void aMinimumBelowTheAppsVersionPromptsNothing() throws Exception {
        System.setProperty("agent.persona.minimumAppVersion", "40");
        // Port 0 lets startExchange choose the port, and its result is joined to the loopback
        // address in the agent's server setting.
        System.setProperty("agent.server", "127.0.0.1:" + StartRunner.startExchange(0));
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, ExchangeService.class);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(10),
                a -> a instanceof WhatsNewActivity || a instanceof ForceUpgradeActivity);
        assertTrue(String.valueOf(top), top instanceof WhatsNewActivity);
        String subheader = ((TextView) top.findViewById(ViewIds4.whats_new_activity_subheader)).getText().toString();
        assertTrue(subheader, subheader.endsWith(" version 1.0.0"));
        // The what's new screen takes two clicks of its button to get through, each followed by
        // idling the main looper.
        for (int page = 0; page < 2; page++) {
            top.findViewById(ViewIds4.whats_new_activity_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen started after what's new runs for two seconds; if a prompt had followed, it
        // would be on top.
        top = StartRunner.runActivities(app, shadowOf(app).getNextStartedActivity(), Duration.ofSeconds(2),
                a -> a instanceof ForceUpgradeActivity);
        assertFalse(String.valueOf(top), top instanceof ForceUpgradeActivity);
    }
}
