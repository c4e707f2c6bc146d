package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Allow objects to write themselves directly to streams
 */
public interface StreamWritable {
    /**
     * Writes this object to os; stream failures surface as IOException.
     */
    void writeTo(OutputStream os) throws IOException;
}
