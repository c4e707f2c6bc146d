/*
 * Declares a tunnel client. Profiles of server settings, a client type, certificates and listeners
 * are set up, then connect, disconnect or startTunnel drive the connection, while isConnected and
 * isEnabled report its state. The listener interfaces report errors, connection results and status
 * updates with numeric codes. ServerConfig is a plain mutable record of one profile's endpoint,
 * credentials, key material, routing patterns and flags.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public interface TunnelManager {

    enum ClientType {
        BROWSER,
        APPSDK,
        DOCSAPP;

        public static ClientType[] getAll() {
            // Each call builds a new array, so changing it does not affect the enum or other
            // callers.
            return new ClientType[] { BROWSER, APPSDK, DOCSAPP };
        }
    }

    interface ErrorListener {
        void onError(String message, int code);
    }

    interface ConnectListener {
        void onConnect(String message, int errorCode);
    }

    interface StatusListener {
        void onStatus(String source, int code, String status, String applicationId, String containerId, int timestamp);
    }

    void reset();

    void connect();

    void disconnect();

    boolean isEnabled();

    boolean isConnected();

    void setProfiles(List<ServerConfig> profiles);

    List<ServerConfig> getProfiles();

    ClientType getClientType();

    void setClientType(ClientType clientType);

    void setEnabled(boolean enabled);

    void selectProfile(String selection);

    void removeProfile(String remove);

    ServerConfig findProfile(String selection);

    List<ServerConfig> findProfiles(String selection);

    ServerConfig getProfile(String selection);

    void setStatusCallbacks(StatusListener callback);

    StatusListener getCallbacks();

    ErrorListener getErrorListener();

    void setErrorListener(ErrorListener listener);

    ConnectListener getConnectListener();

    void setConnectListener(ConnectListener connectListener);

    void setClientCertificates(List<X509Certificate> certificates);

    List<X509Certificate> getClientCertificates();

    void setCaCertificates(List<X509Certificate> certificates);

    List<X509Certificate> getCaCertificates();

    /**
     * Opens the tunnel within the given timeout and returns an int result; the checked exceptions
     * cover I/O failures and key or certificate setup failures.
     */
    int startTunnel(int timeout) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException;

    class ServerConfig {

        public String name;
        public URI serverUri;
        public ServerType type;
        public String host;
        public String username;
        public String password;
        public String domain;
        public byte[] certificate;
        public byte[] privateKey;
        public boolean autoReconnect;
        public boolean active;
        public boolean enabled;
        /**
         * The include and exclude lists hold compiled regular expressions, while routes holds
         * plain strings.
         */
        public List<Pattern> includePatterns;
        public List<Pattern> excludePatterns;
        public List<String> routes;
        /**
         * Starts at 0 and is the only field with atomic updates, so it can be changed from several
         * threads without a lock.
         */
        public AtomicLong lastUsedTime = new AtomicLong(0);

        public enum ServerType {
            RELAY,
            GATEWAY;

            public static ServerType[] getAll() {
                // Like ClientType.getAll, returns a fresh array on each call.
                return new ServerType[] { RELAY, GATEWAY };
            }
        }
    }
}
