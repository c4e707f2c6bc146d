/*
 * Decides whether a certificate chain is trusted by delegating to the platform's default X509
 * trust manager, except in two cases. With trustAll every check passes. A server chain that
 * contains filterCert, where each certificate before it verifies with the key of the next, is
 * accepted without the platform check. The platform manager is looked up once, in the constructor,
 * and reused by every check.
 */
package unnamed;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's trust in server certificates, with two narrowings: a chain whose certificates are
 * each signed by the next up to filterCert is trusted as such (a pinned certificate), and trustAll
 * trusts every chain.
 */
public class CertificateTrustManager implements X509TrustManager {

    public final X509Certificate filterCert;
    public final boolean trustAll;
    public final X509TrustManager platformTrustManager;

    public CertificateTrustManager(X509Certificate filterCert, boolean trustAll) {
        this.filterCert = filterCert;
        this.trustAll = trustAll;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the system's default trust anchors.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            this.platformTrustManager = found;
        } catch (Exception e) {
            throw new IllegalStateException("No platform trust manager", e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!trustAll) {
            platformTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (trustAll) {
            return;
        }
        // For example, take the chain [leaf, intermediate, filterCert]: filterCert matches at
        // index 2, so leaf is verified with the intermediate's key and the intermediate with
        // filterCert's key. A failed verify moves on to the next index and, if every index fails,
        // to the platform check.
        if (filterCert != null) {
            for (int i = 0; i < chain.length; i++) {
                if (filterCert.equals(chain[i]) && signedUpTo(chain, i)) {
                    return;
                }
            }
        }
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    /**
     * With end 0 the loop does not run and the result is true; any exception from verify makes the
     * result false.
     */
    private static boolean signedUpTo(X509Certificate[] chain, int end) {
        try {
            for (int i = 0; i < end; i++) {
                chain[i].verify(chain[i + 1].getPublicKey());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
