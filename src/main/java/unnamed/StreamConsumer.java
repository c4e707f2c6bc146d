package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link PropertiesStreamReader} that reads a long value from the stream and then
 * passes the stream on to {@link #readRemaining(InputStream)}.
 */
public class StreamConsumer extends PropertiesStreamReader {

    public StreamConsumer(ReaderSource reader) {
        super(reader);
    }

    @Override
    public void readContent(InputStream stream) throws IOException {
        // The long is read only to move past it. Its value is discarded.
        ByteUtils.readLong(stream);
        readRemaining(stream);
    }
}
