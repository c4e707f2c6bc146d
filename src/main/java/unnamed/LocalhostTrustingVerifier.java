/*
 * Hostname verifier for Apache HttpClient that accepts a certificate whose only common name is
 * localhost when the connection host is a loopback address. Every other case goes to
 * AbstractVerifier's standard check.
 */
package unnamed;

import java.util.Locale;

import javax.net.ssl.SSLException;
import org.apache.http.conn.ssl.AbstractVerifier;

public class LocalhostTrustingVerifier extends AbstractVerifier {
    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        if(cns!=null && cns.length==1 && ("localhost".equals(cns[0])) && isLoopbackHost(host)){
            return;
        }
        super.verify(host, cns, subjectAlts, false);
    }

    private static boolean isLoopbackHost(String host) {
        if (host == null) {
            return false;
        }
        // The host is trimmed and lowercased first, so " LOCALHOST " and "[::1]" both match.
        String h = host.trim().toLowerCase(Locale.US);
        return "localhost".equals(h)
                || "::1".equals(h) || "[::1]".equals(h)
                || "0:0:0:0:0:0:0:1".equals(h)
                || h.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    }
}
