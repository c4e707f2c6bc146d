/*
 * Registers the manifest's receivers, sends the boot broadcast, and polls Robolectric's record of
 * started services until one appears, then checks that it is ExchangeService.
 */
package com.zalrenex.maas360.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.exchange.ExchangeService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ManifestReceivers;
import unnamed.ReadyApp;

// The device's boot starts the sync engine: the declared receiver hands the broadcast to the account event thread.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class ExchangeBroadcastReceiverTest {

    @Test
    public void bootStartsTheSyncService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ManifestReceivers.register(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = null;
        // The start is recorded from another thread, so the loop allows up to 100 rounds of 20 ms
        // real sleep plus 20 ms of main-looper time, about 2 s. getNextStartedService returns null
        // until a start is recorded.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(ExchangeService.class.getName(), started.getComponent().getClassName());
    }
}
