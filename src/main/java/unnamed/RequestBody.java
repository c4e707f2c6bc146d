package unnamed;

import java.io.IOException;

/**
 * The content of an HTTP request: its bytes (written to a stream), their length (-1 when not
 * known), its content type, and whether it can be written again for a retry.
 */
public interface RequestBody extends StreamWritable {

    long getLength() throws IOException;

    String getType();

    boolean isRepeatable();
}
