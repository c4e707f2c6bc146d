package unnamed;

import java.io.InputStream;

/**
 * A body part of a MIME message.
 */
public class CipherOutput extends MimePart {

    public CipherOutput() {
    }

    public CipherOutput(InputStream in) {
        super(in);
    }
}
