package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Consumes an input stream.
 */
public interface InputStreamConsumer {

    /**
     * Processes the given stream.
     * 
     * @param in
     *            the stream to read
     * @throws IOException
     *             if reading the stream fails
     */
    public void consume(InputStream in) throws IOException;
}
