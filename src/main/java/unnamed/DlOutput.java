/*
 * Encodes each object through its canonical form onto this one stream; nested encoders reuse it,
 * because getSubStream returns this instead of a separate stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes definite-length encodings without reordering set elements.
 */
public class DlOutput extends ASN1Output {

    public DlOutput(OutputStream out) {
        super(out);
    }

    @Override
    public void writeObject(Payload obj) throws IOException {
        if (obj == null) {
            throw new IOException("null object detected");
        }
        obj.getPrimitive().toCanonicalObject().encode(this);
    }

    @Override
    public ASN1Output getSubStream() {
        return this;
    }
}
