package com.zalrenex.maas360.email.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;
import com.zalrenex.maas360.androidbase.app.receiver.BrandingIconsChangedReceiver;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import unnamed.BrandingIconCache;
import unnamed.FileLogger;

// J37: the agent's UPDATE_LOG_LEVEL broadcast makes the app re-read the start-up data and log at the agent's level.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class PIMNonSDKBroadcastReceiverTest {

    @After
    public void clearSettings() {
        System.clearProperty("agent.logLevel");
    }

    @Test
    public void theAgentsLogLevelBecomesTheAppsOnUpdateLogLevel() throws Exception {
        Robolectric.setupContentProvider(FirstPartyAppDataProvider.class, FirstPartyAppDataProvider.AUTHORITY);
        FileLogger.setLogLevel(Log.INFO);
        System.setProperty("agent.logLevel", String.valueOf(Log.VERBOSE));

        // Robolectric reads no receivers from the binary manifest: registered as the manifest declares it.
        RuntimeEnvironment.getApplication().registerReceiver(new PIMNonSDKBroadcastReceiver(),
                new IntentFilter("com.zalrenex.maas360.android.UPDATE_LOG_LEVEL"), Context.RECEIVER_EXPORTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zalrenex.maas360.android.UPDATE_LOG_LEVEL"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver re-reads the start-up data off the main thread.
        for (int i = 0; i < 100 && FileLogger.getLogLevel() != Log.VERBOSE; i++) {
            Thread.sleep(50);
        }

        assertEquals(Log.VERBOSE, FileLogger.getLogLevel());
    }

    /** The agent's branding change: the app copies the agent's five branded shortcut icons and keeps them at hand. */
    @Test
    public void theAgentsBrandedIconsAreCopiedOnTheBrandingChange() throws Exception {
        Robolectric.setupContentProvider(FirstPartyAppDataProvider.class, FirstPartyAppDataProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        BrandingIconCache.iconCache.evictAll();

        Intent changed = new Intent(app, BrandingIconsChangedReceiver.class);
        app.getPackageManager().getReceiverInfo(changed.getComponent(), 0);
        new BrandingIconsChangedReceiver().onReceive(app, changed);
        // The receiver copies them off the main thread.
        for (int i = 0; i < 100 && BrandingIconCache.getIcon("brandedAndroidTasksShortcutIcon") == null; i++) {
            Thread.sleep(50);
        }

        assertNotNull(BrandingIconCache.getIcon("brandedAndroidEmailShortcutIcon"));
        assertEquals(5, new File(app.getFilesDir(), "branding").list().length);
    }
}
