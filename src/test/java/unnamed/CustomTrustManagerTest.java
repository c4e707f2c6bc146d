/*
 * Checks that CustomTrustManager refuses a server certificate when both of its underlying trust
 * managers reject it. The test first sets up static state: the account store with its loaded app
 * config and the agent info. It then builds the manager over an empty key store and replaces both
 * delegate fields with a stub that always throws. checkServerTrusted is expected to let a
 * CertificateException through.
 */
package unnamed;

import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTrustManagerTest {

    /** A server certificate that neither trust manager takes for its short key is refused (untrusted ones: PROMPT). */
    @Test
    public void aWeakServerCertificateIsNotTrusted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountAuthStore.instance = new AccountAuthStore(app, "key", "app", null, null);
        AccountAuthStore.instance.loadPimAppConfig();
        AgentAppInfo.setAgentInfo(new AgentAppInfo(AgentSettings.get("package"), 700, new MaaS360DeviceSecurityInfo(false), new MaaS360Policy()));
        // load(null, null) initialises the key store as empty, which a KeyStore needs before use.
        KeyStore accepted = KeyStore.getInstance(KeyStore.getDefaultType());
        accepted.load(null, null);
        CustomTrustManager trustManager = new CustomTrustManager(accepted, null);
        // The platform's answer to a certificate with a short key: no cause, only this message
        X509TrustManager weak = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("Modulus is < 1024 bits");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        // Both delegates are replaced after construction, so whatever the constructor built from
        // the key store is bypassed. Because the same stub serves both paths, each ends in the
        // same refusal.
        trustManager.defaultTrustManager = weak;
        trustManager.keyStoreTrustManager = weak;
        // An empty chain is enough because the stub ignores its arguments.
        assertThrows(CertificateException.class, () -> trustManager.checkServerTrusted(new X509Certificate[0], "RSA"));
    }
}
