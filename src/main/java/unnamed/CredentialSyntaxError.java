package unnamed;

/**
 * Only passes a fixed type string to TypedItem. Companion holds no state.
 */
public final class CredentialSyntaxError extends TypedItem {
    public CredentialSyntaxError() {
        super("androidx.credentials.TYPE_SYNTAX_ERROR");
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
