package unnamed;

/**
 * Thrown when a credential's bundle does not hold what its type needs.
 */
public final class CredentialParseException extends Exception {
}
