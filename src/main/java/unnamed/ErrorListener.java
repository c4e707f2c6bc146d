package unnamed;

/**
 * Hears how a silent token request ended when it gave no token.
 */
public interface ErrorListener {

    /**
     * No account or token was found and the request allows an interactive sign-in.
     */
    void requestInteractive(MsalAuthRequest request);

    void onError(Exception exception);
}
