package unnamed;

/**
 * Receives either a token response or an OAuth error response for a connection.
 */
public interface PayloadHandler {

	/**
	 * Handles a token response.
	 *
	 * @param context   context of the connection
	 * @param token the token response
	 */
	void handleToken(CredentialHolder context, TokenResponse token);

	/**
	 * Handles an error response.
	 *
	 * @param context   context of the connection
	 * @param error the error response
	 */
	void handleError(CredentialHolder context, OAuthErrorResponse error);

}
