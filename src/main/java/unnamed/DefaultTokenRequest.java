package unnamed;

/**
 * Asks for the resource's default scope, the permissions granted to the app.
 */
public class DefaultTokenRequest extends TokenRequest {

    public DefaultTokenRequest(String authority) {
        super(authority, "/.default");
    }
}
