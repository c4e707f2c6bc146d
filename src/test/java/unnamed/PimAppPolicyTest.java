/*
 * Checks that persona settings handed over as agent.persona.* system properties end up on a
 * PimAppPolicy. The test registers the first-party data provider, runs a policy refresh, then
 * populates a fresh PimAppPolicy from the same context. It compares the three values it set and
 * two values it left unset, and the @After hook removes the properties again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PimAppPolicyTest {

    @After
    public void clearSettings() {
        // System properties live for the whole JVM, so without this a later test in the same run
        // would still see the persona values set here.
        System.clearProperty("agent.persona.useExchangeWebServices");
        System.clearProperty("agent.persona.minimumAppVersion");
        System.clearProperty("agent.persona.allowUpgradeCancel");
    }

    @Test
    public void thePersonaPolicyTheAgentHandsOverBecomesTheAppsPolicy() throws Exception {
        System.setProperty("agent.persona.useExchangeWebServices", "true");
        System.setProperty("agent.persona.minimumAppVersion", "900");
        System.setProperty("agent.persona.allowUpgradeCancel", "false");
        Robolectric.setupContentProvider(FirstPartyAppDataProvider.class, FirstPartyAppDataProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();

        new PolicyManager(true, true).refreshPolicies(context);
        PimAppPolicy policy = new PimAppPolicy();
        policy.populate(context, true);

        assertTrue(policy.isUseExchangeWebServices());
        assertEquals(900, policy.getMinimumAppVersion());
        assertFalse(policy.isAllowUpgradeCancel());
        // Settings the persona leaves out keep their defaults.
        assertTrue(policy.isShowEmailsAsConversations());
        assertEquals(-1, policy.getAndroidEasFirstConnectionTimeOut());
    }
}
