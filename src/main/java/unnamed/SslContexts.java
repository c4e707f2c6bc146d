/*
 * Builds TLS SSLContext objects from an optional base64-encoded key store and configures URL
 * connections to use them. loadKeyStore decodes the store and createKeyManagers turns it into key
 * managers. One of two builders then picks the trust managers: createSslContext uses a
 * CertificateTrustManager, while createDefaultSslContext uses the platform TrustManagerFactory
 * with a given trust store. Either builder can have its X509 trust managers wrapped by
 * wrapTrustManagers so that a TrustCallback is consulted. openConnection applies the no-argument
 * default context, a custom hostname verifier and fixed timeouts to each connection it opens.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Factory for SSLContext instances based on default values and/or base64-encoded key stores.
 */
public class SslContexts {

    /**
     * Creates an SSLContext either from default values or using the provided security credentials.
     *
     * @return default or customized {@link SSLContext}
     */
    public static SSLContext createSslContextFromCredentials(String storeType, String store, String password, boolean needClientAuth,
            boolean useTrustAll) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The key store is null when the encoded store or the password is empty. For example, a
        // non-empty store with an empty password still gives null, and that null is then passed on
        // to the key manager factory.
        final KeyStore keyStore = loadKeyStore(storeType, store, password);
        // With client auth, the CertificateTrustManager path is used and useTrustAll becomes its
        // allowAnyClientCert flag. Otherwise the platform trust managers are built with a null
        // trust store and no callback.
        return needClientAuth ? createSslContext(keyStore, password, null, useTrustAll) : createDefaultSslContext(keyStore, password, null, null);
    }

    public static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers, TrustCallback callback) {
        if (trustManagers != null && callback != null) {
            // The array is changed in place and returned. Entries that are not X509TrustManager
            // keep their position unchanged, and a null array or null callback returns the input
            // as is.
            for (int i = 0; i < trustManagers.length; i++) {
                final TrustManager trustManager = trustManagers[i];
                if (trustManager instanceof X509TrustManager) {
                    trustManagers[i] = new CallbackTrustManager((X509TrustManager) trustManager, callback);
                }
            }
        }
        return trustManagers;
    }

    public static KeyManager[] createKeyManagers(KeyStore keyStore, String password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // A null password is passed as a null char array rather than an empty one.
        kmf.init(keyStore, password != null ? password.toCharArray() : null);
        return kmf.getKeyManagers();
    }

    public static KeyStore loadKeyStore(String storeType, String storeBase64, String storePassword)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        KeyStore result = null;
        // Both the encoded store and the password must be non-empty. Otherwise no KeyStore is
        // created and null is returned, never an empty store.
        if (!TextUtils.isEmpty(storeBase64) && !TextUtils.isEmpty(storePassword)) {
            result = KeyStore.getInstance(storeType);
            // KeyStore.load throws IOException on a wrong password or malformed data, and that
            // exception propagates to the caller.
            result.load(new ByteArrayInputStream(Base64.decode(storeBase64, Base64.DEFAULT)), storePassword.toCharArray());
        }
        return result;
    }
    public static SSLContext createSslContext(KeyStore keyStore, String password, TrustCallback callback, boolean allowAnyClientCert) {
        // Delegates to the full overload with a null filterCert.
        return createSslContext(keyStore, password, callback, null, allowAnyClientCert);
    }

    public static SSLContext createSslContext(KeyStore keyStore, String password, TrustCallback callback, X509Certificate filterCert, boolean allowAnyClientCert) {
        try {
            final TrustManager defTrustMan = new CertificateTrustManager(filterCert, allowAnyClientCert);
            final TrustManager[] trustManagers = wrapTrustManagers(new TrustManager[]{defTrustMan}, callback);
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context use its default source of randomness.
            sslContext.init(createKeyManagers(keyStore, password), trustManagers, null);
            return sslContext;
        } catch (Exception ex) {
            // Any failure, including those from createKeyManagers, is rethrown unchecked, so
            // callers of this method handle no checked exceptions.
            throw new DetailedIllegalStateException("Failure initializing default SSL context", ex);
        }
    }

    public static SSLContext createDefaultSslContext(KeyStore keyStore, String password, KeyStore trustStore, TrustCallback callback) {
        try {
            final TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null trust store makes the factory fall back to the platform's default trust
            // store.
            defaultTrustManagerFactory.init(trustStore);
            final TrustManager[] trustManagers = wrapTrustManagers(defaultTrustManagerFactory.getTrustManagers(), callback);
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(createKeyManagers(keyStore, password), trustManagers, null);
            return sslContext;
        } catch (Exception ex) {
            throw new DetailedIllegalStateException("Failure initializing default SSL context", ex);
        }
    }

    /**
     * Opens a connection for the URL through the given proxy.
     *
     * For HTTPS connections, sets the default SSL socket factory and a custom hostname verifier.
     * Read and connect timeouts are set to five minutes.
     */
    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        final URLConnection conn = ConnectionFactory.open(url, proxy);
        if (conn instanceof HttpsURLConnection) {
            // The tracked host is cleared before the socket factory and verifier are set, and set
            // to this URL only afterwards. If building the context throws, setRemoteHost is never
            // reached.
            RemoteHostTracker.clearHost();

            final HttpsURLConnection sslConn = (HttpsURLConnection) conn;
            // Each HTTPS connection gets a freshly built default context, wrapped in
            // TlsSocketFactory.
            sslConn.setSSLSocketFactory(new TlsSocketFactory(createDefaultSslContext().getSocketFactory()));
            sslConn.setHostnameVerifier(new LocalhostTrustingVerifier());

            RemoteHostTracker.setRemoteHost(url);
        }

        // 300000 ms is five minutes. Both timeouts are set on every connection, whether HTTPS or
        // not.
        conn.setReadTimeout(300000);
        conn.setConnectTimeout(300000);

        return conn;
    }
    public static SSLContext createDefaultSslContext() {
        // Routes through createSslContext rather than the TrustManagerFactory path. The result is
        // a CertificateTrustManager with no filter certificate and allowAnyClientCert false, with
        // no key store and no callback.
        return createSslContextForStore(null, null, null);
    }

    /**
     * Creates an SSLContext from the provided security credentials.
     *
     * @return customized {@link SSLContext}
     */
    public static SSLContext createSslContextForStore(KeyStore store, String storePassword, TrustCallback callback) {
        // On this path allowAnyClientCert is fixed to false and filterCert to null.
        return createSslContext(store, storePassword, callback, false);
    }

}
