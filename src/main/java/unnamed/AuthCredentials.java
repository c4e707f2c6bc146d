/*
 * Holds an HTTP authentication scheme together with the Identity it applies to; both are fixed at
 * construction and exposed through plain getters.
 */
package unnamed;

import org.apache.http.auth.AuthScheme;
import org.apache.http.util.Args;

public final class AuthCredentials {

    public final AuthScheme authScheme;
    public final Identity credentials;

    /**
     * Both arguments go through Args.notNull before the fields are set.
     */
    public AuthCredentials(AuthScheme authScheme, Identity credentials) {
        Args.notNull(authScheme, "Auth scheme");
        Args.notNull(credentials, "User credentials");

        this.authScheme = authScheme;
        this.credentials = credentials;
    }

    public AuthScheme getAuthScheme() {
        return authScheme;
    }

    public Identity getCredentials() {
        return credentials;
    }

    @Override
    public String toString() {
        // Only the scheme is printed, so the credentials are left out of the text.
        return authScheme.toString();
    }
}
