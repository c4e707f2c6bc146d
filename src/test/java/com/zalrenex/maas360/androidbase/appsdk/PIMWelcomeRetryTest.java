/*
 * Starts the app from its launcher with the agent's package installed but its data provider not
 * yet set up, and lets the start end on PIMWelcomeActivity. It then registers the provider,
 * presses Retry, and polls until AppContext reports ready.
 */
package com.zalrenex.maas360.androidbase.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;
import com.zalrenex.maas360.android.pim.StartRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContext;

/**
 * J3: an initialization that fails, because the agent's data provider can't be reached yet, shows the failure page;
 * Retry initializes again once it can, and the app becomes ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PIMWelcomeRetryTest {

    @Test
    public void aFailedInitializationShowsItsPageAndRetryInitializesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.installProviders(app);
        // Takes the package name and version from AgentSettings, so the installed package is the
        // one the agent's settings describe.
        PackageInfo agent = new PackageInfo();
        agent.packageName = AgentSettings.get("package");
        agent.setLongVersionCode(Long.parseLong(AgentSettings.get("version")));
        shadowOf(app.getPackageManager()).installPackage(agent);

        Activity top = StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(1));
        assertTrue(String.valueOf(top), top instanceof PIMWelcomeActivity);
        PIMWelcomeActivity welcome = (PIMWelcomeActivity) top;
        // Child 4 of the flipper is the page the welcome screen shows for the failed
        // initialization.
        assertEquals(4, welcome.flipper.getDisplayedChild());

        // FirstPartyAppDataProvider is registered under its authority only now, so the first
        // initialization could not reach it and the retry can.
        Robolectric.setupContentProvider(FirstPartyAppDataProvider.class, FirstPartyAppDataProvider.AUTHORITY);
        welcome.retryButton.performClick();
        // Polls up to 100 times, with 50 ms of real sleep and 100 ms of main looper time each
        // round, until the app is ready.
        for (int i = 0; i < 100 && !((AppContext) app).isReady(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(((AppContext) app).isReady());
    }
}
