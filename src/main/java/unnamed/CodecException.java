/*
 * An IOException that carries only a message, so codec failures reach IOException handlers.
 */
package unnamed;

import java.io.IOException;

public class CodecException extends IOException {
    private static final long serialVersionUID = 617550366255636674L;

    public CodecException(final String message) {
        super(message);
    }
}
