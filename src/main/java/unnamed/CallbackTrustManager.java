/*
 * Wraps an X509TrustManager: client checks and accepted issuers go straight to the wrapped
 * manager. A server chain the wrapped manager rejects is passed, together with the rejection, to
 * the callback, which decides whether to accept it anyway.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that lets its callback decide on the server chains the wrapped one rejects.
 */
public class CallbackTrustManager implements X509TrustManager {
    public final X509TrustManager delegate;
    public final TrustCallback callback;

    public CallbackTrustManager(X509TrustManager delegate, TrustCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // A false answer rethrows the original CertificateException; true returns normally, so
            // the chain is accepted.
            if (!callback.onUntrustedChain(chain, authType, e)) {
                throw e;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
