package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens HttpURLConnection requests for a fixed set of methods, optionally through a proxy and with
 * custom TLS settings.
 */
public final class HttpConnectionFactory extends HttpClient {

    /**
     * Must stay sorted, because supportsMethod uses binarySearch; adding an entry after class init
     * without re-sorting breaks lookups.
     */
    public static final String[] SUPPORTED_METHODS = {
        "DELETE", "GET", "HEAD", "OPTIONS", "POST", "PUT", "TRACE",
    };

    static {
        // sort the array so it can be used by binarySearch
        Arrays.sort(SUPPORTED_METHODS);
    }

    public final Proxy requestProxy;
    public final SSLSocketFactory sslSocketFactory;
    public final HostnameVerifier hostnameVerifier;

    /**
     * Create a new instance of {@link HttpConnectionFactory} that has
     * no Proxy, SSLSocketFactory and HostnameVerifier values.
     */
    public HttpConnectionFactory() {
        this(null, null, null);
    }

    /**
     * Create a new instance of {@link HttpConnectionFactory} with the specified
     * requestProxy, sslSocketFactory, and hostnameVerifier.
     *
     * @param requestProxy    the value to set connection Proxy to.
     * @param sslSocketFactory the value to set connection SSLSocketFactory to.
     * @param hostnameVerifier the value to set connection HostnameVerifier to.
     */
    public HttpConnectionFactory(Proxy requestProxy, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        this.requestProxy = requestProxy;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public boolean supportsMethod(String method) {
        // Exact, case-sensitive match, so "get" is rejected; a null method throws
        // NullPointerException.
        return Arrays.binarySearch(SUPPORTED_METHODS, method) >= 0;
    }

    @Override
    public UrlConnectionRequest openConnection(String method, String url) throws IOException {
        // Validated before the URL is parsed, so an unsupported method fails without opening
        // anything.
        Checks2.checkArgument(supportsMethod(method), "HTTP method %s not supported", method);

        URL connection = new URL(url);
        // The cast throws ClassCastException for URLs that are not http or https.
        HttpURLConnection urlConnection = (HttpURLConnection) ((requestProxy == null)
            ? connection.openConnection()
            : connection.openConnection(requestProxy));
        urlConnection.setRequestMethod(method);

        // The TLS settings apply to https only; a null value keeps the connection's default.
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;

            if (hostnameVerifier != null) {
                httpsURLConnection.setHostnameVerifier(hostnameVerifier);
            }

            if (sslSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
            }
        }

        return new UrlConnectionRequest(urlConnection);
    }
}
