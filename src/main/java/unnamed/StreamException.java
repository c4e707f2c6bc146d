/*
 * An IOException built either from a message or around a cause.
 */
package unnamed;

import java.io.IOException;

public class StreamException extends IOException {
    private static final long serialVersionUID = -5596590843227115865L;

    public StreamException(String message) {
        super(message);
    }

    /**
     * initCause leaves the message null rather than copying the cause's text.
     */
    public StreamException(Throwable cause) {
        initCause(cause);
    }
}
