/*
 * Reads bytes one at a time, into an array slice, or into a character buffer.
 */
package unnamed;

import java.io.IOException;
import org.apache.http.util.CharArrayBuffer;

public interface InputSource {
    int read() throws IOException;
    int read(byte[] buffer, int off, int size) throws IOException;
    int readInto(CharArrayBuffer charArrayBuffer) throws IOException;
}
