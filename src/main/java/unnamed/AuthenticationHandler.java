package unnamed;

import java.util.Map;
import java.util.Queue;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.protocol.HttpContext;

/**
 * Authentication handler interface.
 *
 */
public interface AuthenticationHandler {

    /**
     * Checks if authentication is requested.
     *
     * @param host host being authenticated
     * @param response the response being received
     * @param context HTTP context
     *
     * @return {@code true} if authentication of the host is requested,
     *  {@code false} otherwise.
     */
    boolean isAuthenticationRequested(HttpHost host, HttpRequest response, HttpContext context);

    /**
     * Extract from the specified responses a set of challenges for the challenged
     * host.
     *
     * @param host host being authenticated
     * @param response the response being received
     * @param context HTTP context
     *
     * @return a set of challenges as name/value pairs keyed by a
     *     challenge scheme name.
     * @throws AuthenticationException if challenge cannot be processed
     */
    Map<String, Header> getChallenges(
            HttpHost host, HttpRequest response, HttpContext context)
                throws AuthenticationException;

    /**
     * Selects authentication options from the given set of challenges.
     *
     * @param challenges the set of authentication challenges
     * @param host target of origin
     * @param response source of origin
     * @param context HTTP context
     *
     * @return a queue of authentication options to try
     */
    Queue<AuthCredentials> select(
            Map<String, Header> challenges,
            HttpHost host, HttpRequest response, HttpContext context)
                throws AuthenticationException;

    /**
     * Reports that authentication with the given scheme succeeded for the host. It pairs with
     * authFailed, which reports a failed attempt.
     */
    void authSucceeded(HttpHost host, AuthScheme authScheme, HttpContext context);
    /**
     * Reports that authentication with the given scheme failed for the host. Each attempt taken
     * from the queue returned by select ends in one of these two calls.
     */
    void authFailed(HttpHost host, AuthScheme authScheme, HttpContext context);

}
