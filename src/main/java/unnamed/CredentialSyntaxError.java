/*
 * Creates a TypedItem whose type is a fixed credentials syntax-error string; the nested Companion
 * has no state or behavior.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialSyntaxError extends TypedItem {
    public CredentialSyntaxError() {
        super("androidx.credentials.TYPE_SYNTAX_ERROR");
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
