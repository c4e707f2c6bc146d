package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalrenex.maas360.android.control.dao.provider.MtdProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The links of a mail go to the agent's phishing provider for rating; its verdicts come back to the phishing checker's
 * listener and are read per link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReputationStoreTest {

    @After
    public void clearVerdicts() {
        System.clearProperty("agent.mtd.unsafeUrls");
    }

    @Test
    public void aLinkTheAgentRatesUnsafeComesBackUnsafe() {
        System.setProperty("agent.mtd.unsafeUrls", "phish.example");
        Robolectric.setupContentProvider(MtdProvider.class, MtdProvider.AUTHORITY);
        ReputationStore store = new ReputationStore(RuntimeEnvironment.getApplication());
        final int[] changes = {0};
        store.addListener(new ReputationListener() {
            @Override
            public void onReputationChanged() {
                changes[0]++;
            }

            @Override
            public void onSecurityEventsChanged() {
            }
        });
        store.registerObservers();

        Map<String, String> urls = new HashMap<String, String>();
        urls.put("http://phish.example/login", "7");
        urls.put("http://news.example/today", "7");
        store.insertUrls(urls);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(changes[0] > 0);
        assertEquals(new HashSet<String>(Arrays.asList("http://phish.example/login", "http://news.example/today")),
                store.getCompletedUrls());
        assertEquals("safe", store.getReputation("http://news.example/today"));
        assertNotEquals("safe", store.getReputation("http://phish.example/login"));
    }
}
