package unnamed;

import java.security.cert.X509CRLSelector;
import java.util.Collection;

/**
 * A source of certificate revocation lists, searched by selector.
 */
public interface CrlStore {

    Collection getMatches(X509CRLSelector selector);
}
