package com.zalrenex.maas360.email.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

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
}
