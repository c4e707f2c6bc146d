/*
 * An error type whose only content is the fixed type string it hands to TypedItem; its Companion
 * carries no state.
 */
package unnamed;

public final class CredentialTypeNotFoundError extends TypedItem {
    public static final Companion Companion = new Companion();

    public CredentialTypeNotFoundError() {
        super(
            "androidx.credentials.TYPE_NOT_FOUND_ERROR"
        );
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
