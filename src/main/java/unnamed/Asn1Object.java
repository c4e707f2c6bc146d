/*
 * Abstract base for ASN.1 values. Subclasses supply the encoding, the encoded length, structural
 * equality and the constructed flag. Equality and the default DER and canonical forms are fixed
 * here.
 */
package unnamed;

import java.io.IOException;

public abstract class Asn1Object extends Asn1Encodable {
    /**
     * Reads only the first object from the bytes. A ClassCastException raised while reading is
     * reported as an IOException.
     */
    public static Asn1Object fromByteArray(final byte[] array) throws IOException {
        final Asn1InputStream input = new Asn1InputStream(array);
        try {
            return input.readObject();
        } catch (ClassCastException ex) {
            throw new IOException("cannot recognise object in stream");
        }
    }

    @Override
    public Asn1Object getPrimitive() {
        return this;
    }

    public abstract void encode(final ASN1Output p0) throws IOException;

    public abstract int encodedLength() throws IOException;

    public abstract boolean asn1Equals(final Asn1Object p0);

    @Override
    public abstract int hashCode();

    @Override
    public final boolean equals(final Object o) {
        // Two values are equal when they are identical, or when o is a Payload whose primitive
        // matches by asn1Equals, so a subclass's hashCode must agree with its asn1Equals.
        return this == o || (o instanceof Payload && this.asn1Equals(((Payload) o).getPrimitive()));
    }

    public Asn1Object toDerObject() {
        return this;
    }

    public Asn1Object toCanonicalObject() {
        return this;
    }

    public abstract boolean isConstructed();
}
