/*
 * Supplies TLS client key managers and cached Android SSL socket factories. fromPkcs12 turns a
 * PKCS#12 blob into a CertKeyManager, which presents one fixed alias, chain and key.
 * NullKeyManager presents no client certificate at all. Both extend BaseKeyManager, which supports
 * only client alias selection, and both record the time of each selection. getFactory creates one
 * factory per mode on first use and returns it on every later call.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.SSLCertificateSocketFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;

public class SslFactoryCache {
    /**
     * Created on the first insecure request and shared afterwards; a later call's timeout has no
     * effect on it.
     */
    public static SSLCertificateSocketFactory insecureFactory;
    /**
     * Created on the first non-insecure request and shared afterwards, with the same first-call
     * timeout rule.
     */
    public static SSLCertificateSocketFactory defaultFactory;


    /**
     * Declines client authentication: chooseClientAlias returns null, so no client certificate is
     * offered, yet the selection time is still recorded.
     */
    public static class NullKeyManager extends BaseKeyManager {

        /**
         * Milliseconds since the epoch of the last alias selection; volatile so the write is
         * visible to threads that read it.
         */
        public volatile long lastAccessTime = 0;

        public NullKeyManager() {
        }

        @Override
        public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
            lastAccessTime = System.currentTimeMillis();
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(final String arg0) {
            return null;
        }

        @Override
        public PrivateKey getPrivateKey(final String arg0) {
            return null;
        }
    }

    /**
     * Serves a single identity: every client alias query gets the stored alias, and the same chain
     * and key are returned for any alias asked for.
     */
    public static class CertKeyManager
            extends BaseKeyManager {

        public final String alias;
        public final X509Certificate[] certificateChain;
        public final PrivateKey privateKey;
        public volatile long lastAccessTime = 0;

        public CertKeyManager(final String pAlias, final X509Certificate[] pCertificateChain,
                               final PrivateKey pPrivateKey) {
            super();
            alias = pAlias;
            certificateChain = pCertificateChain;
            privateKey = pPrivateKey;

        }

        /**
         * Loads the PKCS#12 data with the password and returns a CertKeyManager for the first
         * alias holding a private-key entry; the same password unlocks the entry. If no such alias
         * exists, the platform-default KeyManagerFactory is initialised with the store and its
         * first key manager is returned. Each caught exception is logged and rethrown as
         * CertificateException.
         */
        public static KeyManager fromPkcs12(Context applicationContext, byte[] data, String password) throws CertificateException {
            try {
                KeyStore keystore = KeyStore.getInstance("PKCS12");
                keystore.load(new ByteArrayInputStream(data), password.toCharArray());
                Enumeration<String> aliases = keystore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    if (keystore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                        Certificate[] chain = keystore.getCertificateChain(alias);
                        X509Certificate[] x509Chain = new X509Certificate[chain.length];
                        int i = 0;
                        for (Certificate c : chain) {
                            // Each chain entry is cast to X509Certificate; a non-X.509 entry
                            // throws ClassCastException, which is not among the exceptions caught
                            // below.
                            x509Chain[i++] = (X509Certificate) c;
                        }
                        KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) keystore.
                                getEntry(alias, new KeyStore.PasswordProtection(password.toCharArray()));
                        PrivateKey privateKey = pkEntry.getPrivateKey();

                        return new CertKeyManager(alias, x509Chain, privateKey);

                    }
                }
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keystore, password.toCharArray());
                return keyManagerFactory.getKeyManagers()[0];
            } catch (IOException e) {
                FileLogger.logError("fromCerts", e);
                throw new CertificateException(e);
            } catch (KeyStoreException kex) {
                FileLogger.logError("fromCerts", kex);
                throw new CertificateException(kex);
            } catch (NoSuchAlgorithmException e) {
                FileLogger.logError("fromCerts", e);
                throw new CertificateException(e);
            } catch (UnrecoverableKeyException e) {
                FileLogger.logError("fromCerts", e);
                throw new CertificateException(e);
            } catch (UnrecoverableEntryException e) {
                FileLogger.logError("fromCerts", e);
                throw new CertificateException(e);
            }
        }

        /**
         * True when an alias was chosen at or after the given time. A manager never used still
         * holds 0, so it returns false for any positive timestamp.
         */
        public boolean isAccessedSince(final long pTimestamp) {
            return lastAccessTime >= pTimestamp;
        }

        /**
         * @see javax.net.ssl.X509ExtendedKeyManager#chooseClientAlias(java.lang.String[], java.security.Principal[],
         *      java.net.Socket)
         */
        @Override
        public String chooseClientAlias(final String[] pKeyType, final Principal[] pIssuers, final Socket pSocket) {
            lastAccessTime = System.currentTimeMillis();
            return alias;
        }

        /**
         * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
         */
        @Override
        public X509Certificate[] getCertificateChain(final String pAlias) {
            return certificateChain;
        }

        /**
         * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
         */
        @Override
        public PrivateKey getPrivateKey(final String pArg0) {
            return privateKey;
        }
    }

    /**
     * Restricts key managers to the client side: server alias selection and both alias listings
     * throw UnsupportedOperationException. Subclasses supply chooseClientAlias,
     * getCertificateChain and getPrivateKey.
     */
    public abstract static class BaseKeyManager
            extends X509ExtendedKeyManager {

        /**
         * {@inheritDoc}
         */
        @Override
        public final String chooseServerAlias(final String pKeyType, final Principal[] pIssuers, final Socket pSocket) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final String[] getClientAliases(final String pKeyType, final Principal[] pIssuers) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final String[] getServerAliases(final String pKeyType, final Principal[] pIssuers) {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Synchronized so concurrent first calls create at most one factory per mode. The insecure
     * flag selects getInsecure over getDefault. Only the first call for each mode passes its
     * timeOut, which the Android API treats as the handshake timeout in milliseconds.
     */
    @SuppressLint("SSLCertificateSocketFactoryGetInsecure")
    public static synchronized SSLCertificateSocketFactory getFactory(boolean insecure, int timeOut) {
        SSLCertificateSocketFactory factory = null;
        if (insecure) {
            if (insecureFactory == null) {
                insecureFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getInsecure(timeOut, null);
            }
            factory = insecureFactory;
        } else {
            if (defaultFactory == null) {
                defaultFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(timeOut, null);
            }
            factory = defaultFactory;
        }
        return factory;
    }

}
