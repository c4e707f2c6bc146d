/*
 * Drives the account's S/MIME setup through the agent's commands against a local Exchange server.
 * The test starts the server, installs the providers, the agent and the configuration service, and
 * configures the account with S/MIME enabled. It then sends a PKCS#12 built for the account's
 * address as base64 bytes. The test passes when the certificate store holds exactly one
 * certificate for that address and the account's S/MIME settings name that certificate's
 * fingerprint as the signing key. The store singleton is cleared before the setup and again in
 * stop, together with the databases, so nothing carries over to the next test.
 */
package com.zalrenex.maas360.email.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import exchangeserver.ExchangeServer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AccountAuthStore;
import unnamed.ContextSingleton;
import unnamed.EmailAccount;
import unnamed.ReadyApp;
import unnamed.SmimeMessageTest;
import unnamed.StoredCertificate;

// The agent hands the user's S/MIME certificate and key (a PKCS#12) with UPDATE_SMIME_CERTS; the app imports
// it, finds it by the account's address, and the account signs with it.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class SmimeCertificatesCommandTest {

    private ExchangeServer server;
    private Application app;

    @After
    public void stop() {
        // The property set in the test, which holds the server's port, is cleared so the next test
        // sets its own.
        System.clearProperty("agent.server");
        server.stop();
        ContextSingleton.instance = null;
        EmailProvider.closeDatabases();
    }

    /** Sends a command as the agent does and waits for the app's reply. */
    private Bundle command(String command, Bundle data) throws Exception {
        // The loop makes up to 1500 rounds, each sleeping 20 ms and advancing the main looper by
        // 100 ms so the reply callback posted there can run. That is about 30 s of real time, and
        // if no reply comes, null is returned and the caller's getInt throws.
        AtomicReference<Bundle> reply = new AtomicReference<>();
        EmailProvisioner.send(app, command, data, (name, result) -> reply.set(result));
        for (int i = 0; i < 1500 && reply.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return reply.get();
    }

    @Test
    public void theAgentsCertificateIsImportedAndSignsTheAccountsMail() throws Exception {
        String email = AgentSettings.get("email");
        server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), email);
        // listen(0) lets the server take a free port, and that port is published as agent.server.
        System.setProperty("agent.server", "127.0.0.1:" + server.listen(0));
        app = RuntimeEnvironment.getApplication();
        ContextSingleton.instance = null;
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, EmailConfigurationService.class);
        AccountAuthStore.instance = new AccountAuthStore(app, null, null, null, null);
        Bundle configuration = EmailProvisioner.configuration();
        // The configuration carries enableSmime, so the account is set up for S/MIME before the
        // certificates arrive.
        configuration.putString("enableSmime", "Yes");
        assertEquals(0, command("CONFIGURE_SECURE_EMAIL", configuration).getInt("result_code", -1));

        Bundle certificates = new Bundle();
        certificates.putString("emailId", email);
        certificates.putString("smimeSigningCertId", "signing-1");
        certificates.putString("smimeSigningCertPassword", SmimeMessageTest.PASSWORD);
        // The PKCS#12 file's bytes are base64-encoded with Base64.DEFAULT, which also inserts line
        // breaks, and sent as a byte array rather than a string.
        certificates.putByteArray("smimeSigningCertData", Base64.encode(Files.readAllBytes(
                SmimeMessageTest.pkcs12(email, SmimeMessageTest.USAGE).toPath()), Base64.DEFAULT));
        assertEquals(0, command("UPDATE_SMIME_CERTS", certificates).getInt("result_code", -1));

        List<StoredCertificate> mine = ContextSingleton.getInstance(app).findByEmail(email, 5);
        // Exactly one match shows the import added a single certificate for the address, with 5
        // passed as findByEmail's second argument.
        assertEquals(1, mine.size());
        EmailAccount account = EmailAccount.getAccountById(app, EmailAccount.getDefaultAccountId(app));
        // The account's settings are stored as JSON, and the signing key parsed from them must
        // equal the imported certificate's fingerprint, which ties the account to that
        // certificate.
        assertEquals(mine.get(0).getFingerprint(), SMIMESettingsInfo.fromJson(account.smimeSettings).mSignCertificateKey);
    }
}
