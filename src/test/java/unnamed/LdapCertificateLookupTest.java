package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import com.zalrenex.maas360.email.provider.EmailProvider;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The directory lookup of S/MIME certificates, started from SmimeSearchDialog's search task with
 * the policy's directory settings pointing at an in-memory LDAP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class LdapCertificateLookupTest {

    static final String ROOT_DN = "dc=example,dc=com";
    static final String CERT_ATTRIBUTE = "userCertificate;binary";

    InMemoryDirectoryServer server;
    byte[] certA;
    byte[] certB;

    @Before
    public void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(ROOT_DN);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        config.setSchema(null);
        server = new InMemoryDirectoryServer(config);
        server.add(new Entry(ROOT_DN, new Attribute("objectClass", "domain"), new Attribute("dc", "example")));
        certA = SmimeMessageTest.certificate("a@example.com", SmimeMessageTest.USAGE).getEncoded();
        certB = SmimeMessageTest.certificate("b@example.com", SmimeMessageTest.USAGE).getEncoded();
        server.add(person("a", "a@example.com", certA));
        server.add(person("b", "b@example.com", certB));
        server.add(new Entry("cn=c," + ROOT_DN, new Attribute("objectClass", "person"), new Attribute("mail", "c@example.com")));
        server.startListening();
    }

    @After
    public void stopDirectory() {
        server.shutDown(true);
        AgentRegistry.policy = null;
        EmailProvider.closeDatabases();
    }

    static Entry person(String cn, String mail, byte[] cert) {
        return new Entry("cn=" + cn + "," + ROOT_DN, new Attribute("objectClass", "person"), new Attribute("cn", cn),
                new Attribute("mail", mail), new Attribute(CERT_ATTRIBUTE, cert));
    }

    /** Two addresses the directory holds certificates for are stored; the third is reported missing. */
    @Test
    public void searchStoresTheHeldCertificatesAndReportsTheMissingAddress() throws Exception {
        // the policy's directory settings, LDAP searched alone
        PimAppPolicy policy = new PimAppPolicy();
        policy.ldapLookupEnabled = true;
        policy.ldapLookUpPreference = 2;
        policy.ldapPublicUrl = "ldap://127.0.0.1";
        policy.ldapPort = Integer.toString(server.getListenPort());
        policy.ldapDistinguishedName = ROOT_DN;
        policy.ldapCertAttributeName = CERT_ATTRIBUTE;
        AgentRegistry.policy = policy;
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        ContextSingleton.instance = null;
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();

        SmimeSearchDialog.CertSearchTask task = new SmimeSearchDialog.CertSearchTask(host, "user1@example.test",
                new String[] {"a@example.com", "b@example.com", "c@example.com"}, false);
        task.doInBackground();

        assertEquals(Arrays.asList("c@example.com"), task.mMissingAddresses);
        List<StoredCertificate> found = ContextSingleton.getInstance(host).findByEmail("a@example.com", 0);
        assertEquals(1, found.size());
        assertArrayEquals(certA, found.get(0).getCertificate().getEncoded());
        assertArrayEquals(certB, ContextSingleton.getInstance(host).findByEmail("b@example.com", 0).get(0).getCertificate().getEncoded());
    }
}
