package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.MessageViewFragment;
import com.zalrenex.maas360.email.activity.setup.AccountCommitter;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import exchangeserver.ExchangeServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * S/MIME as the app does it: the user's key and certificate imported from a PKCS#12 file, a
 * message the compose screen marked signed and encrypted on its way out through the outbox, read
 * back as the sync reads MIME content (MessageSyncHelper.processMimePart) and its signature state
 * worked out as the message view does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class SmimeMessageTest {

    public static final String PASSWORD = "secret";
    public static final String USAGE = "digitalSignature,keyEncipherment";

    Context context;
    SmimeCertificateStore store;

    /**
     * A key and a self-signed certificate for the address, made by the JDK's keytool in a PKCS#12
     * file; extra keytool arguments change the validity or add extensions.
     */
    public static File pkcs12(String email, String keyUsage, String... more) throws Exception {
        File file = File.createTempFile("smime", ".p12");
        file.delete();
        file.deleteOnExit();
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "smime", "-keyalg", "RSA",
                "-keysize", "2048", "-sigalg", "SHA256withRSA", "-dname", "CN=" + email, "-ext", "san=email:" + email,
                "-ext", "ku=" + keyUsage, "-validity", "30"));
        command.addAll(Arrays.asList(more));
        Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        assertEquals(output, 0, keytool.waitFor());
        return file;
    }

    static X509Certificate certificate(String email, String keyUsage, String... more) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(pkcs12(email, keyUsage, more))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return (X509Certificate) keys.getCertificate("smime");
    }

    @Before
    public void openStore() {
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        ContextSingleton.instance = null;
        store = ContextSingleton.getInstance(context);
    }

    /** The account of alice, signing with the certificate imported for her. */
    public static EmailAccount alice(SmimeCertificateStore store) throws Exception {
        SmimeCertificateStore.ImportResult imported = store.importPkcs12(new FileInputStream(pkcs12("alice@example.com", USAGE)),
                PASSWORD, false, "alice@example.com");
        EmailAccount account = new EmailAccount();
        account.emailAddress = "alice@example.com";
        SMIMESettingsInfo settings = new SMIMESettingsInfo();
        settings.mPolicyEnabled = true;
        settings.mSignCertificateKey = imported.entries.get(0).getFingerprint();
        account.smimeSettings = settings.toJson();
        return account;
    }

    /** A message signed on its way out, as the outboxes sign one. */
    public static byte[] signed(Context context, EmailAccount account, String text) throws IOException {
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.fromList = "alice@example.com";
        message.toList = "bob@example.com";
        message.smimeSigned = true;
        String mime = "From: alice@example.com\r\nTo: bob@example.com\r\nSubject: Hello\r\n"
                + "Content-Type: text/plain; charset=us-ascii\r\n\r\n" + text;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SmimeUtils.signAndEncryptTo(context, account, message, new ByteArrayInputStream(mime.getBytes(StandardCharsets.US_ASCII)), out);
        return out.toByteArray();
    }

    public static Account2.EmailMessage2 receive(Context context, EmailAccount account, byte[] mime) throws Exception {
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.fromList = "alice@example.com";
        message.attachments = new ArrayList<>();
        MailSession session = MailSession.getInstance(System.getProperties(), null);
        MessageSyncHelper.processMimePart(context, account, message, new CipherInput(session, new ByteArrayInputStream(mime)), true);
        return message;
    }

    int signatureStatus(Account2.EmailMessage2 message) {
        MessageViewFragment view = new MessageViewFragment();
        view.context = context;
        view.checkSmimeSignature(message);
        return view.signatureStatus;
    }

    /**
     * Composed for bob (whose certificate the app holds), marked to be signed and encrypted, it goes
     * out through the ActiveSync outbox to the local server; the copy the server keeps in Sent Items
     * is read back as the sync reads a message.
     */
    @Test
    public void signedAndEncryptedMessageIsDecryptedAndVerified() throws Exception {
        ExchangeServer server = new ExchangeServer("alice", "secret", "alice@example.com");
        int port = server.listen(0);
        server.policyKey = "1";
        try {
            EmailAccount account = alice(store);
            account.getIncomingServer(context).setCredentials("alice", "secret");
            account.getIncomingServer(context).configureServer("eas", "localhost:" + port, 80, 0, null, null, null);
            account.protocolVersion = "14.1";
            account.securitySyncKey = "1";
            DeviceIdStore.writeDeviceIdFile(context, "LOCALDEVICE0001");
            AccountCommitter.commit(context, account);
            store.importX509(new ByteArrayInputStream(certificate("bob@example.com", USAGE).getEncoded()), false);
            // the checks the compose screen makes: a certificate to encrypt to, and one to sign with
            assertEquals(1, store.findByEmail("bob@example.com", 2).size());
            assertEquals(1, store.findByEmail("alice@example.com", 5).size());

            Account2.EmailMessage2 message = new Account2.EmailMessage2();
            message.accountKey = account.id;
            message.fromList = "alice@example.com";
            message.toList = "bob@example.com";
            message.subject = "Hello";
            message.text = "Meet at noon.";
            message.smimeSigned = true;
            message.smimeEncrypted = true;
            Controller.getInstance(context).saveToMailbox(message, Controller.TYPE_OUTBOX);
            ActiveSyncOutboxService outbox = new ActiveSyncOutboxService(context, Mailbox2.findMailbox(context, account.id, 4));
            assertTrue(outbox.shouldSync());
            assertEquals(0, outbox.sendMessage(message.id));

            byte[] sent = server.items(5).get(0).mime;
            assertFalse(new String(sent, StandardCharsets.ISO_8859_1).contains("Meet at noon."));
            Account2.EmailMessage2 received = receive(context, account, sent);
            assertTrue(received.smimeEncrypted);
            assertTrue(received.smimeSigned);
            assertTrue(received.smimeSignatureVerified);
            assertTrue(received.text, received.text.startsWith("Meet at noon."));
            // valid, but self-signed and not trusted by the admin
            assertEquals(2, signatureStatus(received));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tamperedBodyIsABadSignature() throws Exception {
        EmailAccount account = alice(store);
        String sent = new String(signed(context, account, "Pay 100 to Bob.\r\n"), StandardCharsets.ISO_8859_1);
        assertTrue(sent.contains("Pay 100 to Bob."));

        Account2.EmailMessage2 received = receive(context, account,
                sent.replace("Pay 100 to Bob.", "Pay 900 to Eve.").getBytes(StandardCharsets.ISO_8859_1));

        assertTrue(received.smimeSigned);
        assertFalse(received.smimeSignatureVerified);
        assertEquals(1, signatureStatus(received));
    }

    /** Expired and wrong-usage certificates are stored but offered for neither signing nor encryption. */
    @Test
    public void expiredOrWrongUsageCertificateIsRefused() throws Exception {
        store.importPkcs12(new FileInputStream(pkcs12("old@example.com", USAGE, "-startdate", "-60d")), PASSWORD, false, null);
        store.importPkcs12(new FileInputStream(pkcs12("ca@example.com", "keyCertSign")), PASSWORD, false, null);
        store.importPkcs12(new FileInputStream(pkcs12("web@example.com", USAGE, "-ext", "eku=serverAuth")), PASSWORD, false, null);

        for (String address : new String[] {"old@example.com", "ca@example.com", "web@example.com"}) {
            assertEquals(address, 1, store.findByEmail(address, 1).size());
            assertEquals(address, 0, store.findByEmail(address, 2).size());
            assertEquals(address, 0, store.findByEmail(address, 5).size());
        }
        try {
            SmimeUtils.findEncryptionCertificates(context, new java.util.HashSet<>(Arrays.asList("old@example.com")));
            fail("encrypted to an expired certificate");
        } catch (IOException expected) {
        }
    }

    /** The DL encoding keeps a SET's elements in their order, also inside a set and an implicit tag. */
    @Test
    public void definiteLengthEncodingKeepsSetOrder() throws Exception {
        ASN1Set set = new DerSet(ASN1Set.vector(new Payload[] {new Asn1Integer(2), new Asn1Integer(1)}), false);
        assertArrayEquals(new byte[] {0x31, 8, 0x31, 6, 2, 1, 2, 2, 1, 1}, new DerSet(set).encode("DL"));
        assertArrayEquals(new byte[] {(byte) 0xa0, 6, 2, 1, 2, 2, 1, 1}, new TaggedObjectWrapper(false, 0, set).encode("DL"));
    }
}
