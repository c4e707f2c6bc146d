/*
 * Runs a send from the compose screen against a real LDAP server on loopback, then checks what the
 * certificate search stored and what it reported. startDirectory builds a schema-less in-memory
 * directory holding two people with certificates and a third with only a mail address. The test
 * points the policy at that server's port, imports the user's key, saves an account that encrypts
 * by default, and sends to all three people. stopDirectory shuts the server down and clears the
 * static policy, controller and certificate-store singletons, so the next test starts without
 * them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.MessageCompose;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The directory lookup of S/MIME certificates, started by the compose screen's send through
 * SmimeSearchDialog with the policy's directory settings pointing at an in-memory LDAP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class LdapCertificateLookupTest {

    /**
     * Parent of every person entry; also the search base the policy is given.
     */
    static final String ROOT_DN = "dc=example,dc=com";
    /**
     * The ";binary" option is part of the attribute name. The policy is given this same string, so
     * the stored name and the configured name match.
     */
    static final String CERT_ATTRIBUTE = "userCertificate;binary";

    InMemoryDirectoryServer server;
    byte[] certA;
    byte[] certB;

    @Before
    public void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(ROOT_DN);
        // Port 0 lets the system pick a free port, which the test reads back with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        // A null schema turns off schema checking in the in-memory server, so the certificate
        // attribute is accepted without being defined.
        config.setSchema(null);
        server = new InMemoryDirectoryServer(config);
        // The base entry must exist before any entry under it can be added.
        server.add(new Entry(ROOT_DN, new Attribute("objectClass", "domain"), new Attribute("dc", "example")));
        // The DER encodings are kept so the certificates found later can be compared byte for
        // byte.
        certA = SmimeMessageTest.certificate("a@example.com", SmimeMessageTest.USAGE).getEncoded();
        certB = SmimeMessageTest.certificate("b@example.com", SmimeMessageTest.USAGE).getEncoded();
        server.add(person("a", "a@example.com", certA));
        server.add(person("b", "b@example.com", certB));
        server.add(new Entry("cn=c," + ROOT_DN, new Attribute("objectClass", "person"), new Attribute("mail", "c@example.com")));
        // Listening starts only after all entries are in place, so no search can see a partly
        // built directory.
        server.startListening();
    }

    @After
    public void stopDirectory() {
        // Passing true also closes connections that are still open.
        server.shutDown(true);
        AgentRegistry.policy = null;
        // the compose screen's controller and the certificate store hold this test's app
        Controller.instance = null;
        ContextSingleton.instance = null;
        EmailProvider.closeDatabases();
    }

    static Entry person(String cn, String mail, byte[] cert) {
        return new Entry("cn=" + cn + "," + ROOT_DN, new Attribute("objectClass", "person"), new Attribute("cn", cn),
                new Attribute("mail", mail), new Attribute(CERT_ATTRIBUTE, cert));
    }

    /**
     * Sending an encrypted message from the compose screen to three addresses whose certificates
     * the app lacks starts the directory search: the two the directory holds are stored, the third
     * is named in the message the search ends with.
     */
    @Test
    public void searchStoresTheHeldCertificatesAndReportsTheMissingAddress() throws Exception {
        // the policy's directory settings, LDAP searched alone
        PimAppPolicy policy = new PimAppPolicy();
        policy.ldapLookupEnabled = true;
        policy.ldapLookUpPreference = 2;
        policy.ldapPublicUrl = "ldap://127.0.0.1";
        // The port comes from the server's actual bound port and is given as a string.
        policy.ldapPort = Integer.toString(server.getListenPort());
        policy.ldapDistinguishedName = ROOT_DN;
        policy.ldapCertAttributeName = CERT_ATTRIBUTE;
        AgentRegistry.policy = policy;
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority, so account.save and the compose screen reach
        // the same database.
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        // Cleared before getInstance, so the store is created for this test's context and not one
        // left by an earlier test.
        ContextSingleton.instance = null;
        // the user's own key, and an account that encrypts by default
        ContextSingleton.getInstance(context).importPkcs12(new FileInputStream(SmimeMessageTest.pkcs12("user1@example.test",
                SmimeMessageTest.USAGE)), SmimeMessageTest.PASSWORD, false, "user1@example.test");
        EmailAccount account = new EmailAccount();
        account.emailAddress = "user1@example.test";
        SMIMESettingsInfo settings = new SMIMESettingsInfo();
        settings.mPolicyEnabled = true;
        settings.mEncryptByDefault = true;
        account.smimeSettings = settings.toJson();
        account.save(context);

        // openInAppCompose only starts an activity. The test takes that intent from the shadow
        // application and builds the activity from it, so the screen gets the account extras.
        MessageCompose.openInAppCompose(context, account.id);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        compose.toField.setText("a@example.com, b@example.com, c@example.com, ");
        compose.subjectField.setText("Report");
        // With encryption on by default and no certificates stored for the recipients, sending
        // starts the directory search in the background.
        compose.sendMessage();
        // Polls at most 100 times, 50 ms apart (about 5 s), running the main looper each time. The
        // i == 0 term forces one pass even if sTask is not set yet. The loop stops once sTask is
        // cleared.
        for (int i = 0; i < 100 && (SmimeSearchDialog.sTask != null || i == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        SmimeSearchDialog reported = (SmimeSearchDialog) compose.getSupportFragmentManager().findFragmentByTag("smimeSearchDialog");
        assertEquals(String.format(context.getString(R.string.smime_gal_search_failed), "c@example.com"),
                reported.getArguments().getString("ARG_MESSAGE"));
        List<StoredCertificate> found = ContextSingleton.getInstance(context).findByEmail("a@example.com", 0);
        assertEquals(1, found.size());
        assertArrayEquals(certA, found.get(0).getCertificate().getEncoded());
        assertArrayEquals(certB, ContextSingleton.getInstance(context).findByEmail("b@example.com", 0).get(0).getCertificate().getEncoded());
    }
}
