/*
 * Gives access to an OutputStream, its bytes and a ClientSession.
 */
package unnamed;

import java.io.OutputStream;

public interface OutputSource {

    OutputStream getOutputStream();

    ClientSession getStreamInfo();

    byte[] getBytes();
}
