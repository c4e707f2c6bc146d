package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.io.output.NullOutputStream;

/**
 * Stream copying and counting; neither closes a stream.
 */
public final class StreamUtils {

    /**
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return IOUtils.copyLarge(in, out);
    }

    /**
     * The number of bytes the content writes.
     */
    public static long countBytes(StreamWritable content) throws IOException {
        CountingOutputStream counter = new CountingOutputStream(NullOutputStream.INSTANCE);
        content.writeTo(counter);
        return counter.getByteCount();
    }
}
