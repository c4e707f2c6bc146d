/*
 * Combines the platform's default X509 trust manager with one built from a supplied key store, and
 * checks peers against the default first, then the key store. For a server chain that both reject,
 * the outcome comes from the account store's app configuration. If the config demands validation
 * of the email server certificate, the default failure is rethrown without consulting the key
 * store. Otherwise REJECT_ALL, any other policy and a missing policy rethrow the key store's
 * failure. ACCEPT_ALL records the leaf of the failed path with CertificateHandler and returns
 * normally, so the chain is accepted. Accepted issuers are the two managers' lists joined.
 */
package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {
	public static final String TAG = "hp";
    /**
     * Consulted first by both check methods; when the constructor receives null it is built from
     * the platform's default trust anchors.
     */
    public X509TrustManager defaultTrustManager;
    /**
     * Fallback manager built from the constructor's key store; construction fails rather than
     * leave it null.
     */
    public X509TrustManager keyStoreTrustManager;
    public static final List<String> ignoredWarnings = new ArrayList<String>();
    static {
        // The trust manager's warnings (with no cause) for a weak certificate; such a certificate is not trusted.
        ignoredWarnings.add("Signature uses an insecure hash function");
        ignoredWarnings.add("Modulus is < 1024 bits");
    }

    /**
     * Throws NoSuchAlgorithmException when either manager cannot be obtained. A null key store
     * therefore always fails, because keyStoreTrustManager then stays null.
     */
    public CustomTrustManager(KeyStore keyStore, X509TrustManager defaultTrustManager) throws KeyStoreException, NoSuchAlgorithmException {
        this.defaultTrustManager = defaultTrustManager;
        if (this.defaultTrustManager == null) {
            // Initialising a TrustManagerFactory with a null KeyStore makes it use the platform's
            // default trust store.
            this.defaultTrustManager = createTrustManager(null);
        }
        if (keyStore != null) {
            this.keyStoreTrustManager = createTrustManager(keyStore);
        }
        if (this.keyStoreTrustManager == null || this.defaultTrustManager == null) {
            throw new NoSuchAlgorithmException("Couldn't initialize");
        }
    }

    /**
     * Returns the first X509Certificate in the exception's certificate path, or null when the path
     * holds none; by CertPath ordering that first entry is the target certificate.
     */
    public final X509Certificate findLeafCertificate(CertPathValidatorException e) {
        X509Certificate result = null;  	// keeps the first X509 certificate of the path
        for (Certificate c : e.getCertPath().getCertificates()) {
            // A fresh list per element holds at most that one certificate, so only the first X509
            // entry sets result; for a path certA, certB the result is certA.
            List<X509Certificate> certs = new ArrayList<X509Certificate>();
            if (c instanceof X509Certificate) {
                certs.add((X509Certificate) c);
            }
            if (result == null && !certs.isEmpty()) {
                result = certs.get(0);
            }
        }
        return result;
    }

    /**
     * Uses the platform's default algorithm and returns the first X509TrustManager the factory
     * yields, or null when it yields none.
     */
    public final X509TrustManager createTrustManager(KeyStore store) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf;
        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                return (X509TrustManager) trustManagers[i];
            }
        }
       return null;
    }

    /**
     * Returns true once the leaf is handed to CertificateHandler. It returns false, storing
     * nothing, when the path has no X509 certificate or the account store throws
     * MaaS360SDKNotActivatedException.
     */
    public final boolean acceptCertificate(CertPathValidatorException e) throws CertificateEncodingException {
        X509Certificate leafCertificate = findLeafCertificate(e);
        if (leafCertificate == null) {
            return false;
        }
        Context context;
        try {
            context = AccountAuthStore.getInstance(false).getContext();
        } catch (MaaS360SDKNotActivatedException w) {
            FileLogger.logError("getCertHandlingConfig", w);
            return false;
        }
        CertificateHandler.INSTANCE.addCertificate(context, leafCertificate, 1);
        return true;
    }

    /**
     * A client chain passes if either manager accepts it; when both reject, the key store's
     * exception, not the default one, is logged and propagated.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String str) throws CertificateException {
        try {
            this.defaultTrustManager.checkClientTrusted(certificates, str);
        } catch (CertificateException defaultException) {
            try {
                this.keyStoreTrustManager.checkClientTrusted(certificates, str);
            } catch (CertificateException allDeletedException) {
                FileLogger.logInfo("CustomX509TrustManager: checkClientTrusted: ", allDeletedException.getMessage());
                throw allDeletedException;
            }
        }
    }

    /**
     * Control reaches the policy handling below only after both the default and the key-store
     * manager have rejected the chain.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            this.defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException CertificateException) {
            // These defaults apply when the account store throws: validation is then not forced,
            // the key store is still tried, and a null policy ends in a rethrow.
            boolean validateEmailServerCertificate = false;
            UntrustedCertPolicy certHandlingConfig = null;
            try {
                MaaS360PIMAppConfig configObject = AccountAuthStore.getInstance(false).getPimAppConfig();
                certHandlingConfig = configObject.getUntrustedCertHandlingConfig();
                validateEmailServerCertificate= configObject.shouldValidateEmailServerCertificate();
            } catch (MaaS360SDKNotActivatedException w) {
            	FileLogger.logError(TAG, w);
            }
            // Forced validation skips the key-store fallback entirely and rethrows the default
            // manager's exception.
            if (validateEmailServerCertificate) {
                throw CertificateException;
            }
            try {
                this.keyStoreTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException anotherException) {
                FileLogger.logInfo("CustomX509TrustManager: checkServerTrusted: ", anotherException.getMessage());
                // Verbose logging dumps every chain certificate and every accepted issuer. Each
                // dump is wrapped so that a logging failure never replaces the certificate
                // exception being handled.
                if (FileLogger.isVerboseEnabled()) {
                	try {
	                    for (X509Certificate c : chain) {
                            if (c != null) {
                                try {
                                    FileLogger.logDebug("CustomX509TrustManager: checkServerTrusted: ", "cert: " + new StoredCertificate(c));
                                } catch (Exception e) {
                                    FileLogger.logError(TAG, e);
                                }
                            }
	                    }
	                    for (X509Certificate c : getAcceptedIssuers()) {
                            if (c != null) {
                                try {
                                    FileLogger.logDebug("CustomX509TrustManager: checkServerTrusted: ", "acceptedIssuer: " + new StoredCertificate(c));
                                } catch (Exception e) {
                                    FileLogger.logError(TAG, e);
                                }
                            }
	                    }
                    } catch (Exception exception) {
                        FileLogger.logError(TAG, exception);
                    }
                }
                if (certHandlingConfig == UntrustedCertPolicy.REJECT_ALL) {
                    throw anotherException;
                }
                // Only a CertPathValidatorException cause leads to the leaf being stored. With any
                // other cause nothing is stored, yet the method still returns normally and the
                // chain is accepted.
                if (certHandlingConfig == UntrustedCertPolicy.ACCEPT_ALL) {
                    Throwable cause = anotherException.getCause();
                    if (cause instanceof CertPathValidatorException) {
                        try {
                            acceptCertificate((CertPathValidatorException) cause);
                        } catch (CertificateEncodingException e2) {
                            // An encoding failure while storing is only logged; the chain is still
                            // accepted.
                            FileLogger.logError(TAG, e2, "CertificateEncodingException caught: ");
                        }
                    }
                } else {
                    throw anotherException;
                }
            }
        }
    }

    /**
     * Default issuers come first, then key-store issuers; certificates present in both appear
     * twice.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<X509Certificate>(Arrays.asList(this.defaultTrustManager.getAcceptedIssuers()));
        issuers.addAll(Arrays.asList(this.keyStoreTrustManager.getAcceptedIssuers()));
        return issuers.toArray(new X509Certificate[0]);
    }
}
