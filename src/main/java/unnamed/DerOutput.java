package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the DER form of each object: definite lengths, sets sorted.
 */
public class DerOutput extends ASN1Output {

    public DerOutput(OutputStream out) {
        super(out);
    }

    @Override
    public void writeObject(Payload obj) throws IOException {
        if (obj == null) {
            throw new IOException("null object detected");
        }
        obj.getPrimitive().toDerObject().encode(this);
    }

    @Override
    public ASN1Output getSubStream() {
        return this;
    }
}
