package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.exchange.ExchangeService;

import exchangeserver.ExchangeServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.AccountConfig;
import unnamed.DeviceIdStore;
import unnamed.EmailAccount;
import unnamed.MailApp;
import unnamed.ResourceIds3;

/**
 * The out-of-office screen reads the settings from the Exchange server and saves the user's reply there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class OofActivityTest {

    public ExchangeServer server;

    @After
    public void tearDown() {
        server.stop();
        MailApp.reset();
    }

    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void anOutOfOfficeReplyTurnedOnIsSavedOnTheServer() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        int port = server.listen(0);
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = new EmailAccount();
        account.displayName = account.emailAddress = "user1@example.test";
        account.protocolVersion = "14.1";
        account.incomingServer = new AccountConfig();
        account.incomingServer.protocol = "eas";
        account.incomingServer.address = "127.0.0.1:" + port;
        account.incomingServer.userName = "user1";
        account.incomingServer.password = "password1";
        account.save(app);
        // The agent's device id, written when it configures the account
        DeviceIdStore.writeDeviceIdFile(app, AgentSettings.get("deviceId"));
        MailApp.saveMailbox(app, account, 0, "Inbox");
        // The platform binds the app to its sync service
        ExchangeService sync = Robolectric.buildService(ExchangeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExchangeService.class),
                sync.onBind(new Intent()));

        OofActivity oof = Robolectric.buildActivity(OofActivity.class,
                new Intent(app, OofActivity.class).putExtra("account_email", "user1@example.test")).setup().get();
        idleUntil(() -> oof.settings != null);
        oof.sendRepliesCheckbox.performClick();
        oof.internalReplyMessage.setText("Back on Monday");
        oof.onOptionsItemSelected(new RoboMenuItem(ResourceIds3.oof_done));
        idleUntil(oof::isFinishing);

        assertTrue(oof.isFinishing());
        assertEquals("1", server.oof.get("state"));
        assertEquals("Back on Monday", server.oof.get("internal"));
    }
}
