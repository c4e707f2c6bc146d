/*
 * Extends the EWS library's service so that its requests go through an HTTP client this class
 * builds. The constructor points the library's HTTP context at the cookie store held in
 * ExchangeServiceBase. The TLS context, host name verifier and connect timeout setters each store
 * their value and call rebuildClient at once. rebuildClient closes the current client and builds a
 * new one over the socket factories from createConnectionSocketFactoryRegistry, which wraps both
 * schemes in ConnectTimeout. ConnectTimeout reads the connect timeout each time a connection is
 * opened.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import microsoft.exchange.webservices.data.core.CookieProcessingTargetAuthenticationStrategy;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;

import org.apache.http.HttpHost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;

/**
 * The EWS library's service with what the app's connections add: the account's cookies (kept in
 * ExchangeServiceBase's store across the account's services), its own TLS context and host name
 * check, a connect timeout apart from the request timeout, its user agent, and the server errors
 * its callers expect (the library still reports those as exceptions, which the callers catch).
 */
public class EwsExchangeService extends ExchangeService {
    public SSLContext sslContext;
    public HostnameVerifier hostnameVerifier;
    /**
     * Milliseconds; zero or less leaves the request's own timeout in charge.
     */
    public int connectionTimeout;
    public ServiceError[] silencedServiceErrors = new ServiceError[0];

    public EwsExchangeService(ExchangeVersion version) {
        super(version);
        // Every instance takes its store from the same static holder, so cookies set during one
        // service's requests can be sent by later services of the account.
        httpContext.setCookieStore(ExchangeServiceBase.cookieStore.getCookieStore());
    }

    @Override
    public void setCustomUserAgent(String userAgent) {
        super.setCustomUserAgent(userAgent);
    }

    public void setSilencedServiceErrors(ServiceError[] errors) {
        silencedServiceErrors = errors;
    }

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
        // Each setter rebuilds at once, so setting all three builds three clients in turn and only
        // the last is kept.
        rebuildClient();
    }

    public void setSslContext(SSLContext context) {
        sslContext = context;
        rebuildClient();
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
        rebuildClient();
    }

    /**
     * The client the library made is replaced by one over the socket factories below.
     */
    public final void rebuildClient() {
        try {
            // The old client is closed first; a failure to close is only logged and the rebuild
            // goes on.
            httpClient.close();
        } catch (IOException e) {
            FileLogger.logError("EwsExchangeService", e);
        }
        httpClient = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(createConnectionSocketFactoryRegistry()))
                .setTargetAuthenticationStrategy(new CookieProcessingTargetAuthenticationStrategy())
                .build();
    }

    @Override
    protected Registry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry() {
        // With nothing customised, the library's own registry is used unchanged.
        if (sslContext == null && hostnameVerifier == null && connectionTimeout <= 0) {
            return super.createConnectionSocketFactoryRegistry();
        }
        // A new TLS factory is made only when a context or verifier is set, each missing part
        // taken from the default: a verifier alone, for example, pairs with
        // SSLContexts.createDefault().
        ConnectionSocketFactory https = sslContext == null && hostnameVerifier == null ? SSLConnectionSocketFactory.getSocketFactory()
                : new SSLConnectionSocketFactory(sslContext != null ? sslContext : SSLContexts.createDefault(),
                        hostnameVerifier != null ? hostnameVerifier
                        : SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        return RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new ConnectTimeout(PlainConnectionSocketFactory.getSocketFactory()))
                .register("https", new ConnectTimeout(https))
                .build();
    }

    /**
     * Connects within the service's connect timeout when it is shorter than the request's.
     */
    public class ConnectTimeout implements ConnectionSocketFactory {
        public final ConnectionSocketFactory factory;

        public ConnectTimeout(ConnectionSocketFactory factory) {
            this.factory = factory;
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return factory.createSocket(context);
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The shorter positive timeout wins. A request timeout of 30000 with a connect timeout
            // of 10000 gives 10000. A request timeout of 0, which waits for ever, with 10000 also
            // gives 10000. A connect timeout of 0 keeps the request's 30000.
            int connect = connectionTimeout > 0 && (timeout <= 0 || connectionTimeout < timeout) ? connectionTimeout : timeout;
            return factory.connectSocket(connect, socket, host, remoteAddress, localAddress, context);
        }
    }
}
