/*
 * Holds the octets of a BIT STRING and its unused-bit count, converts to it from payloads, tagged
 * objects and raw contents octets, and encodes it as the count octet followed by the data.
 */
package unnamed;

import java.io.IOException;

/**
 * A BIT STRING: the octets and the count of unused bits in the last one.
 */
public class DerBitString extends Asn1Object {

    public final byte[] data;
    public final int padBits;

    public DerBitString(byte[] data, int padBits) {
        this.data = data;
        this.padBits = padBits;
    }

    public DerBitString(byte[] data) {
        this(data, 0);
    }

    public static DerBitString getInstance(Object obj) {
        // A null argument returns null instead of throwing.
        if (obj == null || obj instanceof DerBitString) {
            return (DerBitString) obj;
        }
        if (obj instanceof Payload && ((Payload) obj).getPrimitive() instanceof DerBitString) {
            return (DerBitString) ((Payload) obj).getPrimitive();
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * With implicit tagging the tagged octets are the contents of the bit string.
     */
    public static DerBitString fromTagged(TaggedObject obj, boolean explicit) {
        Asn1Object o = obj.getObject();
        // An explicit tag, or an inner object already decoded as a bit string, goes through
        // getInstance.
        if (explicit || o instanceof DerBitString) {
            return getInstance(o);
        }
        return fromContents(IssuerSerialObject.getInstance(o).getOctets());
    }

    /**
     * From contents octets: the first octet is the count of unused bits.
     */
    public static DerBitString fromContents(byte[] contents) {
        if (contents.length < 1) {
            throw new IllegalArgumentException("truncated BIT STRING detected");
        }
        // For contents {3, A0} the first octet gives padBits 3 and the rest gives data {A0}; a
        // single octet gives empty data.
        byte[] data = new byte[contents.length - 1];
        System.arraycopy(contents, 1, data, 0, data.length);
        return new DerBitString(data, contents[0]);
    }

    public byte[] getBytes() {
        return data;
    }

    public int getPadBits() {
        return padBits;
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        byte[] contents = new byte[data.length + 1];
        contents[0] = (byte) padBits;
        System.arraycopy(data, 0, contents, 1, data.length);
        // 3 is the universal tag of BIT STRING
        out.writeEncoded(3, contents);
    }

    @Override
    public int encodedLength() {
        // Tag octet, the length octets for data.length + 1 contents octets, and those contents; 4
        // data octets whose length fits one octet give 1 + 1 + 5 = 7.
        return 1 + LengthUtils.calculateBodyLength(data.length + 1) + data.length + 1;
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        return o instanceof DerBitString && padBits == ((DerBitString) o).padBits
                && ByteArrayUtils.areEqual(data, ((DerBitString) o).data);
    }

    @Override
    public int hashCode() {
        // Uses the same two values as asn1Equals, so equal bit strings hash alike.
        return padBits ^ ByteArrayUtils.hashCode(data);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }
}
