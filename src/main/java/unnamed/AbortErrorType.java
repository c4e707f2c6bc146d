package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Represents the credential abort error type.
 */
public final class AbortErrorType extends TypedItem {

    public AbortErrorType() {
        // Passes the fixed type string to TypedItem; no other state is set.
        super("androidx.credentials.TYPE_ABORT_ERROR");
    }

    /** Companion instance of {@link AbortErrorType}. */
    public static final Companion companion = new Companion(null);

    /** Companion holder of {@link AbortErrorType}. */
    public static final class Companion {
        public Companion() {
        }

        /**
         * Ignores the marker argument and delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
