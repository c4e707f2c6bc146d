package unnamed;

import java.io.IOException;

public class Utf8String extends Asn1Object implements Labeled {

    public byte[] value;

    /**
     * Creates a new instance from a string.
     */
    public Utf8String(String value) {
        this.value = TextCodec.encode(value);
    }

    /**
     * Creates a new instance from raw bytes.
     */
    public Utf8String(byte[] value) {
        this.value = value;
    }

    /**
     * @return The value as a string
     */
    @Override
    public String getLabel() {
        return TextCodec.decode(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return ByteArrayUtils.hashCode(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean asn1Equals(Asn1Object asn1Object) {

        // Check if the tested element is a Utf8String
        if (!(asn1Object instanceof Utf8String)) {
            return false;
        }

        // We can safely cast
        Utf8String lp = (Utf8String) asn1Object;

        return ByteArrayUtils.areEqual(value, lp.value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int encodedLength() {
        return 1 + LengthUtils.calculateBodyLength(value.length) + value.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(ASN1Output asn1Output) throws IOException {
        asn1Output.writeEncoded(12, value);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
