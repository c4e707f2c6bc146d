package unnamed;

public final class LoginConstants {

    /**
     * How the user signed in: through an authenticator (broker) app or in the app itself.
     */
    public enum LoginType {
        AUTHENTICATOR,
        APP
    }
}
