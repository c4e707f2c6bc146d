package unnamed;

/**
 * The authority a token is asked from and the scope asked for, appended to the resource.
 */
public class TokenRequest {
    public final String authority;
    public final String scope;

    public TokenRequest(String authority, String scope) {
        this.authority = authority;
        this.scope = scope;
    }

    public String getAuthority() {
        return authority;
    }

    public String getScope() {
        return scope;
    }
}
