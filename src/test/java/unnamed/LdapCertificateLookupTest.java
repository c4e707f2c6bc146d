package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.util.ssl.cert.PublicKeyAlgorithmIdentifier;
import com.unboundid.util.ssl.cert.SignatureAlgorithmIdentifier;
import com.unboundid.util.ssl.cert.X509Certificate;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The directory lookup of S/MIME certificates, against an in-memory LDAP server on 127.0.0.1.
 * SmimeSearchDialog's own search task needs the mail screens, which do not build yet, so the
 * lookup is driven through the calls its queryLdapEntries makes, in the same order.
 */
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
        certA = certificate("a@example.com");
        certB = certificate("b@example.com");
        server.add(person("a", "a@example.com", certA));
        server.add(person("b", "b@example.com", certB));
        server.add(new Entry("cn=c," + ROOT_DN, new Attribute("objectClass", "person"), new Attribute("mail", "c@example.com")));
        server.startListening();
    }

    @After
    public void stopDirectory() {
        server.shutDown(true);
    }

    static byte[] certificate(String email) throws Exception {
        long now = System.currentTimeMillis();
        X509Certificate cert = X509Certificate.generateSelfSignedCertificate(SignatureAlgorithmIdentifier.SHA_256_WITH_ECDSA,
                PublicKeyAlgorithmIdentifier.EC, 256, new DN("CN=" + email), now, now + 86_400_000L).getFirst();
        return cert.getX509CertificateBytes();
    }

    static Entry person(String cn, String mail, byte[] cert) {
        return new Entry("cn=" + cn + "," + ROOT_DN, new Attribute("objectClass", "person"), new Attribute("cn", cn),
                new Attribute("mail", mail), new Attribute(CERT_ATTRIBUTE, cert));
    }

    /** Two addresses the directory holds certificates for come back with them; the third is missing. */
    @Test
    public void lookupReturnsTheHeldCertificatesAndLeavesTheMissingAddress() throws Exception {
        String[] queries = {"a@example.com", "b@example.com", "c@example.com"};

        TransportConnection con = new LdapClient("127.0.0.1", server.getListenPort());
        con.setTimeout(30000);
        con.bind();
        assertTrue(con.isConnected());

        AttributeType subtree = new AttributeType(ROOT_DN);
        StringBuilder buf = new StringBuilder("(|");
        for (String query : queries) {
            buf.append("(mail=").append(query).append(")");
        }
        buf.append(")");
        ItemLoader results = con.execute(subtree, buf.toString(), RequestParams.SUBTREE);

        List<Dataset> certs = new ArrayList<>();
        while (results.next()) {
            HeaderCollection recipientInfo = results.get();
            Dataset attr = recipientInfo.get(CERT_ATTRIBUTE);
            if (attr != null) {
                certs.add(attr);
            }
        }
        results.close();
        con.connect();
        con.close();

        // as storeLdapCerts reads them: each attribute's bytes are one DER certificate
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<String> missing = new ArrayList<>(Arrays.asList(queries));
        for (Dataset cert : certs) {
            java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate)
                    factory.generateCertificate(new ByteArrayInputStream(cert.toBytes()));
            missing.remove(x509.getSubjectX500Principal().getName().substring("CN=".length()));
            assertArrayEquals(x509.getSubjectX500Principal().getName().startsWith("CN=a") ? certA : certB, cert.toBytes());
        }
        assertEquals(2, certs.size());
        assertEquals(Arrays.asList("c@example.com"), missing);
    }
}
