package unnamed;

import java.io.IOException;

public class OctetStringValue3 extends Asn1Object implements Labeled {

    public byte[] value;

    /**
     * Creates a new instance from a string.
     */
    public OctetStringValue3(String value) {
        this.value = TextCodec.encode(value);
    }

    /**
     * Creates a new instance from raw bytes.
     */
    public OctetStringValue3(byte[] value) {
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

        // Check if the tested element is an OctetStringValue3
        if (!(asn1Object instanceof OctetStringValue3)) {
            return false;
        }

        // We can safely cast
        OctetStringValue3 lp = (OctetStringValue3) asn1Object;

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
