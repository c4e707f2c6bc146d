package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A minimal abstract implementation of some of the {@link Payload} functionality.
 * Implementors only have to implement {@link #getPrimitive()}.
 */
public abstract class Asn1Encodable implements Payload {
    /**
     * Checks whether this object equals another one.
     * @param o the object to compare with
     * @return <b>true</b> if both the objects are the same or have equal primitives
     */
    @Override
    public boolean equals(Object o) {
        // Any Payload can be equal to this object, not just subclasses, because only
        // primitive forms are compared.
        if (this == o) {
            return true;
        } else if (!(o instanceof Payload)) {
            return false;
        } else {
            Payload that = (Payload)o;
            return this.getPrimitive().equals(that.getPrimitive());
        }
    }

    /**
     * Encodes this object to binary data with the default encoding.
     *
     * @return encoded data
     * @throws IOException in case of encoding error
     */
    public byte[] encode() throws IOException {
        // Each call encodes into a fresh in-memory buffer, so the returned array is never shared
        // between calls.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ASN1Output(bos).writeObject(this);
        return bos.toByteArray();
    }

    /**
     * Encodes this object to binary data with the specified encoding.
     *
     * @param encoding "DER" or "DL"; any other value uses the default encoding
     * @return encoded data
     * @throws IOException in case of encoding error
     */
    public byte[] encode(String encoding) throws IOException {
        byte[] data = null;
        // A null encoding throws NullPointerException here; names match case-sensitively, so "der"
        // falls through to the default encoding.
        if (encoding.equals("DER")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new DerOutput(bos).writeObject(this);
            data = bos.toByteArray();
        } else if (encoding.equals("DL")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new DlOutput(bos).writeObject(this);
            data = bos.toByteArray();
        } else {
            data = encode();
        }
        return data;
    }

    /**
     * Returns the primitive form of this object.
     *
     * @return the primitive form of this object
     */
    @Override
    public abstract Asn1Object getPrimitive();

    @Override
    public int hashCode() {
        // Kept consistent with equals: both depend only on getPrimitive().
        return this.getPrimitive().hashCode();
    }
}
