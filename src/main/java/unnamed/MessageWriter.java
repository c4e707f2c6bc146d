package unnamed;

import java.io.IOException;

/**
 * Writes the head of an HTTP message to a session buffer.
 */
public interface MessageWriter<T> {

    void write(T message) throws IOException;
}
