/*
 * Token reply model; each private field is mapped to the key named in its @Key annotation, and
 * scope is mapped by its own name, with expires_in held as seconds. clone and set reuse
 * GenericModel and cast the result back.
 */
package unnamed;

public class TokenResponse extends GenericModel {

    @Key("access_token")
    private String accessToken;

    @Key("refresh_token")
    private String refreshToken;

    @Key("expires_in")
    private Long expiresInSeconds;

    @Key("token_type")
    private String tokenType;

    @Key
    private String scope;

    @Override
    public TokenResponse clone() {
        return (TokenResponse) super.clone();
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final Long getExpiresIn() {
        return expiresInSeconds;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public TokenResponse set(String fieldName, Object value) {
        return (TokenResponse) super.set(fieldName, value);
    }
}
