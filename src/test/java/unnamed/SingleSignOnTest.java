/*
 * Checks that resuming a screen makes the SDK connect to the agent, renew the session and agree on
 * a shared secret with it. Setup happens by hand through static singletons: an auth store, the
 * registered default SDK config, and agent info built from the store's agent package name. The
 * test drains the main looper, then the connection executor, before it asserts anything. Teardown
 * clears the shared state afterward.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentService;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Single sign-on through the agent's service: a resumed screen has the SDK connect to the agent,
 * agree a shared secret with it and have it renew the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class SingleSignOnTest {

    @After
    public void tearDown() {
        AgentAppInfo.setAgentInfo(null);
        // Both statics are reset so later tests start with no agent info and no store.
        AccountAuthStore.instance = null;
    }

    @Test
    public void aResumedScreenHasTheAgentRenewTheSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountAuthStore store = new AccountAuthStore(app, "key", "app", null, null);
        AccountAuthStore.instance = store;
        SdkRegistry.getInstance().register(DefaultSdkConfig.getInstance());
        // The agent package name comes from the store, so the later secret lookup uses the same
        // key.
        AgentAppInfo.setAgentInfo(new AgentAppInfo(store.getAgentPackageName(), 700,
                new MaaS360DeviceSecurityInfo(false), new MaaS360Policy()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DeviceSecurityHandler.getInstance().onActivityResumed(activity);
        // Runs the main-thread work that the resume posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Calling get() on this no-op task blocks until it finishes. On an executor that runs
        // tasks in order, that means earlier connection work is done.
        MaaSServiceConnection.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();

        // A positive timestamp shows that a session renewal was recorded.
        assertTrue(store.lastRefresh > 0);
        String secret = SecretStore.getSecret(app, store.getAgentPackageName());
        assertNotNull(secret);
        // Each side stores the secret under the other's package name. The app keys it by the
        // agent's package and the agent service keys it by the app's package, and both values must
        // match.
        assertEquals(AgentService.secrets.get(app.getPackageName()), secret);
    }
}
