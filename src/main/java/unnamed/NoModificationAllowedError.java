/*
 * An error item whose type string is fixed by its only constructor; the Companion holds no state.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Error of type "androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR".
 */
public final class NoModificationAllowedError extends TypedItem {

    public static final Companion Companion = new Companion(null);

    public NoModificationAllowedError() {
        super("androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR");
    }

    /**
     * Companion object of the no modification allowed error.
     */
    public static final class Companion {
        /**
         * The marker argument is ignored and only chains to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
