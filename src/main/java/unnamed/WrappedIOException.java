/*
 * An IOException that keeps its cause in a public field, and getCause returns that field rather
 * than the superclass's cause.
 */
package unnamed;

import java.io.IOException;

public class WrappedIOException extends IOException {
    public Throwable cause;

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    public WrappedIOException(String message, Throwable localCause) {
        super(message);
        this.cause = localCause;
    }
}
