package unnamed;

public class TokenResponse extends GenericModel {

    @JsonKey(value = "access_token")
    private String accessToken;

    @JsonKey(value = "refresh_token")
    private String refreshToken;

    /**
     * A boxed Long, so it stays null until a value is set. The value is a number of seconds.
     */
    @JsonKey(value = "expires_in")
    private Long expiresInSeconds;

    @JsonKey(value = "token_type")
    private String tokenType;

    @JsonKey
    private String scope;

    /**
     * Overridden only to narrow the return type. The same applies to set below.
     */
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
