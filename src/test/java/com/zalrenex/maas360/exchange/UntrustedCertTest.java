/*
 * Drives one account from setup to sync against a local TLS Exchange server whose certificate the
 * device does not know. The test wires up the email provider, the agent's app configuration and a
 * committed account. It then starts ExchangeService and waits for the notification the sync posts,
 * whose intent opens InvalidCertConfirmationActivity with the server certificate. Accepting in
 * that activity's dialog must store the certificate and let the sync go on until a mailbox for the
 * account exists. The server and the service controller are fields so the teardown can close both,
 * the service first.
 */
package com.zalrenex.maas360.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.email.activity.setup.AccountCommitter;
import com.zalrenex.maas360.email.provider.EmailProvider;

import exchangeserver.ExchangeServer;

import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Account2;
import unnamed.AccountAuthStore;
import unnamed.AgentAppInfo;
import unnamed.ReadyApp;
import unnamed.DeviceIdStore;
import unnamed.EmailAccount;
import unnamed.Mailbox2;

// J29: a server certificate nobody trusts is put to the user (the agent's policy: PROMPT); accepted, the sync goes on.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class UntrustedCertTest {
    /**
     * User name, password and address match those set on the account below. JUnit makes a new
     * instance per test, so each test gets its own server.
     */
    private final ExchangeServer server = new ExchangeServer("ann", "secret", "ann@example.com");
    private ServiceController<ExchangeService> service;

    @After
    public void stop() {
        // The controller stays null when the test fails before building the service.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void anAcceptedServerCertificateLetsTheSyncGoOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(EmailProvider.class, Account2.AUTHORITY);
        // The agent's answer to the activation: its app configuration (untrusted certificates: PROMPT)
        AccountAuthStore.instance = new AccountAuthStore(app, "key", "app", null, null);
        AccountAuthStore.instance.loadPimAppConfig();
        AgentAppInfo.setAgentInfo(new AgentAppInfo(AgentSettings.get("package"), 700, new MaaS360DeviceSecurityInfo(false), new MaaS360Policy()));
        // Port 0 leaves the choice of port to the listener; the port it returns goes into the
        // account's host string.
        int port = server.listenTls(0);
        DeviceIdStore.writeDeviceIdFile(app, "LOCALDEVICE0001");
        EmailAccount account = new EmailAccount();
        account.getIncomingServer(app).setCredentials("ann", "secret");
        account.getIncomingServer(app).configureServer("eas", "localhost:" + port, 443, 1, null, null, null);
        account.setEmailAddress("ann@example.com");
        AccountCommitter.commit(app, account);

        // startCommand(0, 1) delivers a start with no flags and start id 1 after onCreate has run.
        service = Robolectric.buildService(ExchangeService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent unwraps the PendingIntent, giving the intent a tap on the notification
        // would launch.
        Intent prompt = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InvalidCertConfirmationActivity.class.getName(), prompt.getComponent().getClassName());
        X509Certificate cert = (X509Certificate) prompt.getSerializableExtra("Certificate");
        // The subject CN=localhost matches the host the account connects to.
        assertEquals("CN=localhost", cert.getSubjectX500Principal().getName());

        // Launching the activity with that same intent plays the user's tap on the notification.
        Robolectric.buildActivity(InvalidCertConfirmationActivity.class, prompt).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the certificate store is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Account2.CertStore.isAccepted(app, cert));
        // A mailbox for the account appearing shows the sync went on past the certificate.
        await(() -> Mailbox2.findMailbox(app, account.id, 0) != null);
    }

    /**
     * Polls up to 300 rounds, about 30 s in all. Each round sleeps 100 ms of real time for
     * background threads and advances the main looper by 100 ms. A condition that is already true
     * skips every round, and the closing assert turns a timeout into a failure instead of a silent
     * return.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
