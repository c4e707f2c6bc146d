/*
 * An error type identified only by the fixed type string passed to TypedItem. Its Companion holds
 * no state, and the marker constructor only delegates to the no-argument one.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Error type raised when a quota has been exceeded.
 */
public final class QuotaExceededError extends TypedItem {
    public static final Companion Companion = new Companion(null);

    public QuotaExceededError() {
        super("androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
