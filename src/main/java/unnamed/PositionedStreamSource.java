/*
 * Source that reports a current position and opens an input stream over a given offset and length.
 */
package unnamed;

import java.io.InputStream;

public interface PositionedStreamSource {

    public long getPosition();

    public InputStream openStream(long pos, long len);
}
