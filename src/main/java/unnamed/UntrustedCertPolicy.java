package unnamed;

/**
 * What the administrator lets the app do with a mail server certificate that isn't trusted:
 * accept it, ask the user, or reject it.
 */
public enum UntrustedCertPolicy {
    ACCEPT_ALL,
    PROMPT,
    REJECT_ALL
}
