package unnamed;

import java.io.OutputStream;

/**
 * Checks one signature: the signed data is written to its stream, then the signature is
 * verified.
 */
public interface StoreEntry {

    OutputStream getOutputStream();

    boolean verify(byte[] signature);
}
