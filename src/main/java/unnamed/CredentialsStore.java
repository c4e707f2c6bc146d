/*
 * Keeps credentials keyed by AuthScope in a concurrent map and answers lookups with an exact key
 * match first, falling back to the stored scope that scores highest under AuthScope.match against
 * the requested one.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.http.auth.AuthScope;
import org.apache.http.util.Args;

public class CredentialsStore implements CredentialsProvider {
    public final ConcurrentHashMap<AuthScope, Identity> credentials = new ConcurrentHashMap<>();

    /**
     * Only scopes scoring above -1 can be chosen; on a tie, the first key seen in the map's
     * iteration order wins because the comparison is strict. Returns null when nothing qualifies.
     */
    public static Identity findBestMatch(final Map<AuthScope, Identity> map, final AuthScope authScope) {
        Identity creds = map.get(authScope);
        if (creds == null) {
            int bestMatchFactor = -1;
            AuthScope bestMatch = null;
            for (final AuthScope current : map.keySet()) {
                final int factor = authScope.match(current);
                if (factor > bestMatchFactor) {
                    bestMatchFactor = factor;
                    bestMatch = current;
                }
            }
            if (bestMatch != null) {
                creds = map.get(bestMatch);
            }
        }
        return creds;
    }

    @Override
    public Identity getCredentials(final AuthScope authScope) {
        Args.notNull(authScope, "Authentication scope");
        return findBestMatch(credentials, authScope);
    }

    @Override
    public void setCredentials(final AuthScope authScope, final Identity credentials) {
        Args.notNull(authScope, "Authentication scope");
        // A null Identity can't be stored, since ConcurrentHashMap rejects null values with a
        // NullPointerException.
        this.credentials.put(authScope, credentials);
    }

    @Override
    public String toString() {
        return credentials.toString();
    }
}
