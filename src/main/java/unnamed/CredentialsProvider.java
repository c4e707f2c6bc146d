package unnamed;

import org.apache.http.auth.AuthScope;

/**
 * Keeps user credentials by authentication scope.
 */
public interface CredentialsProvider {

    void setCredentials(AuthScope authScope, Identity credentials);

    Identity getCredentials(AuthScope authScope);
}
