package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The octets of a definite-length contents, readable as a stream or taken whole.
 */
public class InputBuffer extends ByteArrayInputStream {

    public InputBuffer(byte[] contents) {
        super(contents);
    }

    /**
     * The octets not yet read; reading them all moves the stream to its end.
     */
    public byte[] toByteArray() {
        byte[] rest = new byte[available()];
        read(rest, 0, rest.length);
        return rest;
    }
}
