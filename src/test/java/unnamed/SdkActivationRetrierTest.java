/*
 * Runs the app under Robolectric with the agent's activation answer stubbed through a system
 * property. The answer is failure at first and success later. The test checks that the app stays
 * unactivated while the agent fails, then becomes ready once the answer changes, with no further
 * launch from the test.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.androidbase.appsdk.PIMWelcomeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J2: an agent that can't be reached is asked again every two seconds; once it answers, the app activates and becomes
 * ready without the user doing anything.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkActivationRetrierTest {

    @After
    public void agentDefault() {
        // Clearing the property after each test keeps a stubbed answer from leaking into later
        // tests that run in the same JVM.
        System.clearProperty("agent.activation");
    }

    @Test
    public void anUnreachableAgentIsAskedAgainUntilItAnswers() throws Exception {
        System.setProperty("agent.activation", ActivationStatus.UNABLE_TO_CONNECT_MAAS.name());
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        // Launching stops once the welcome screen shows or one second passes.
        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(1),
                screen -> screen instanceof PIMWelcomeActivity);
        // One second of main-looper time lets a first attempt run while the agent still answers
        // with failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AgentAppInfo.isSdkActivated());

        System.setProperty("agent.activation", ActivationStatus.AUTHENTICATION_SUCCESSFUL.name());
        // Each round sleeps 50 ms of real time so background work can progress, then advances the
        // looper clock by 100 ms, so at most 100 rounds give 10 seconds of looper time.
        for (int i = 0; i < 100 && !((AppContext) app).isReady(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(((AppContext) app).isReady());
    }
}
