/*
 * Contract for a holder that exposes its content as bytes, as an output stream, and with its
 * client session parameters.
 */
package unnamed;

import java.io.OutputStream;

public interface StreamBundle {
    byte[] toBytes();

    OutputStream getOutputStream();

    ClientSession getParameters();
}
