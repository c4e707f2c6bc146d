/*
 * Apache HttpClient host name verifier in its browser-compatible mode, shared through the INSTANCE
 * singleton.
 */
package unnamed;

import javax.net.ssl.SSLException;
import org.apache.http.conn.ssl.AbstractVerifier;

@Deprecated
public class BrowserCompatibleVerifier extends AbstractVerifier {

    public static final BrowserCompatibleVerifier INSTANCE = new BrowserCompatibleVerifier();

    @Override
    public final void verify(final String host, final String[] commonNames, final String[] subjectAlts) throws SSLException {
        // Passing false turns off strict subdomain checking, so a wildcard certificate name may
        // match hosts several labels deep.
        verify(host, commonNames, subjectAlts, false);
    }

    @Override
    public final String toString() {
        return "BROWSER_COMPATIBLE";
    }
}
