package unnamed;

public final class AuthCredentials {

    public final Q7 authScheme;
    public final Identity credentials;

    /**
     * Both arguments go through ArgumentChecks.notNull before the fields are set.
     */
    public AuthCredentials(Q7 authScheme, Identity credentials) {
        ArgumentChecks.notNull(authScheme, "Auth scheme");
        ArgumentChecks.notNull(credentials, "User credentials");

        this.authScheme = authScheme;
        this.credentials = credentials;
    }

    public Q7 getAuthScheme() {
        return authScheme;
    }

    public Identity getCredentials() {
        return credentials;
    }

    @Override
    public String toString() {
        // Only the scheme is printed. The credentials are left out of the text.
        return authScheme.toString();
    }
}
