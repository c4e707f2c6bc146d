/*
 * Error type that passes its fixed credential type string to TypedItem; the Companion holds no
 * state, and its marker constructor just delegates to the no-argument one.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TransactionInactiveError extends TypedItem {
    public static final Companion Companion = new Companion(null);

    public TransactionInactiveError() {
        super("androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }
    }
}
