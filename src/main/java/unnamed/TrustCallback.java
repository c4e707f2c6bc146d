package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Asked when a server's certificate chain is not trusted: whether to go on with it.
 */
public interface TrustCallback {

    boolean onUntrustedChain(X509Certificate[] chain, String authType, CertificateException cause);
}
