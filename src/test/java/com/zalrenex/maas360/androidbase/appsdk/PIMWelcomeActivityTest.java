/*
 * Checks how PIMWelcomeActivity holds a screen opened before the app is ready, and what it starts
 * afterwards. It should start the blocking screen when the agent refuses activation or the SDK
 * version is invalid, and otherwise the target carried in its targetIntentExtra. The first test
 * runs a real start with the agent set to not enrolled. The others use ReadyApp and set
 * AppContext's flags directly before creating the welcome screen.
 */
package com.zalrenex.maas360.androidbase.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalrenex.maas360.android.firstparty.activities.BlockingActivity;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.calendar.AllInOneActivity;
import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.email.activity.EmailLauncherActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ActivationStatus;
import unnamed.AppContext;
import unnamed.ReadyApp;

/**
 * A screen opened before the app is ready waits on PIMWelcomeActivity, which shows the blocking
 * screen when the agent refuses the activation that the app's start asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class PIMWelcomeActivityTest {

    /**
     * Set once before any test in the class, so the agent installed in the first test starts with
     * the not-enrolled activation status; it is cleared after the last test.
     */
    @BeforeClass
    public static void agentNotEnrolled() {
        System.setProperty("agent.activation", ActivationStatus.MAAS_NOT_ENROLLED.name());
    }

    @AfterClass
    public static void agentDefault() {
        System.clearProperty("agent.activation");
    }

    @Test
    public void aScreenOpenedBeforeReadyWaitsAndARefusedActivationBlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installAgent(app);
        // The launcher, opened while the app isn't ready, starts the welcome screen instead and
        // hands it the launcher's own intent as the target.
        Robolectric.buildActivity(EmailLauncherActivity.class).setup();
        Intent wait = shadowOf(app).getNextStartedActivity();
        assertEquals(PIMWelcomeActivity.class.getName(), wait.getComponent().getClassName());
        Intent target = wait.getParcelableExtra(PIMWelcomeActivity.targetIntentExtra);
        assertEquals(EmailLauncherActivity.class.getName(), target.getComponent().getClassName());

        Robolectric.buildActivity(PIMWelcomeActivity.class, wait).setup();
        Intent blocking = null;
        // Polls up to 100 times, sleeping 20 ms of real time for background work and idling the
        // main looper by 100 ms, until the blocking screen is started.
        for (int i = 0; i < 100 && blocking == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            blocking = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no blocking screen", blocking);
        // Builds the blocking screen from the started intent; its status text must be the
        // not-enrolled string.
        BlockingActivity blocked = Robolectric.buildActivity(BlockingActivity.class, blocking).setup().get();
        assertEquals(blocked.getString(R.string.maas_not_enrolled),
                ((TextView) blocked.findViewById(R.id.blockingStatus)).getText().toString());
    }

    @Test
    @Config(application = ReadyApp.class)
    public void anInvalidSdkVersionBlocksAlsoWhenTheAppIsReady() {
        Application app = RuntimeEnvironment.getApplication();
        // Even though ReadyApp is ready, an invalid SDK version still sends the welcome screen to
        // the blocking screen, and the EmailActivity target is not started after it.
        AppContext.getInstance().sdkVersionInvalid = true;
        Intent wait = new Intent(app, PIMWelcomeActivity.class)
                .putExtra(PIMWelcomeActivity.targetIntentExtra, new Intent(app, EmailActivity.class));
        // Only create runs, so the blocking screen has to be started while the screen is created.
        Robolectric.buildActivity(PIMWelcomeActivity.class, wait).create();
        assertEquals(BlockingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(application = ReadyApp.class)
    public void aNewIntentLaunchesItsOwnTarget() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is not ready when the screen is created, so the mail target is not launched
        // then; ready is set before the new intent arrives, whose target must be launched.
        AppContext.getInstance().ready = false;
        Intent mail = new Intent(app, PIMWelcomeActivity.class)
                .putExtra(PIMWelcomeActivity.targetIntentExtra, new Intent(app, EmailActivity.class));
        ActivityController<PIMWelcomeActivity> welcome = Robolectric.buildActivity(PIMWelcomeActivity.class, mail).create();
        AppContext.getInstance().ready = true;
        welcome.newIntent(new Intent(app, PIMWelcomeActivity.class)
                .putExtra(PIMWelcomeActivity.targetIntentExtra, new Intent(app, AllInOneActivity.class)));
        // getNextStartedActivity returns the oldest start first, so this also shows that the
        // EmailActivity target was not started before it.
        assertEquals(AllInOneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
