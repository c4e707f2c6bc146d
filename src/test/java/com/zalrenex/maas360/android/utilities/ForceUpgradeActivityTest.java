package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalrenex.maas360.android.pim.StartRunner;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeActivityTest {

    @After
    public void agentDefault() {
        System.clearProperty("agent.persona.minimumAppVersion");
        System.clearProperty("agent.persona.allowUpgradeCancel");
    }

    /** The agent's policy asks for a newer app than the installed one and lets no one put it off. */
    @Test
    public void theStartPromptsAndBackIsIgnoredWhenCancelIsNotAllowed() throws Exception {
        System.setProperty("agent.persona.minimumAppVersion", String.valueOf(Integer.MAX_VALUE));
        System.setProperty("agent.persona.allowUpgradeCancel", "false");
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(2));

        assertTrue(String.valueOf(top), top instanceof ForceUpgradeActivity);
        top.onBackPressed();
        assertFalse(top.isFinishing());
    }

    @Test
    @Config(application = Application.class)
    public void backClosesAPromptThatMayBeCancelled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForceUpgradeActivity.class);
        intent.putExtra("ALLOW_CANCEL", true);
        ForceUpgradeActivity activity = Robolectric.buildActivity(ForceUpgradeActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
