/*
 * Wraps the raw bytes of an ASN.1 IA5String, converting to and from Java text through TextCodec
 * and writing itself as a primitive value with universal tag 22. getInstance accepts the string
 * itself, a Payload holding one, or a tagged object.
 */
package unnamed;

import java.io.IOException;

/**
 * An IA5String: seven-bit text such as e-mail addresses and host names.
 */
public class AsciiString extends Asn1Object {

    public final byte[] string;

    public AsciiString(String string) {
        this.string = TextCodec.toBytes(string);
    }

    public AsciiString(byte[] string) {
        this.string = string;
    }

    public static AsciiString getInstance(Object obj) {
        if (obj == null || obj instanceof AsciiString) {
            return (AsciiString) obj;
        }
        // A Payload is unwrapped only when its primitive is an AsciiString; any other non-null
        // object reaches the exception.
        if (obj instanceof Payload && ((Payload) obj).getPrimitive() instanceof AsciiString) {
            return (AsciiString) ((Payload) obj).getPrimitive();
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * With implicit tagging the tagged octets are the characters.
     */
    public static AsciiString getInstance(TaggedObject obj, boolean explicit) {
        Asn1Object o = obj.getObject();
        if (explicit || o instanceof AsciiString) {
            return getInstance(o);
        }
        // Implicit tagging leaves an octet string, which is how Asn1InputStream builds a tagged
        // primitive, and its octets are taken as the characters.
        return new AsciiString(IssuerSerialObject.getInstance(o).getOctets());
    }

    public String getString() {
        return TextCodec.fromBytes(string);
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 22 is the universal tag of IA5String
        out.writeEncoded(22, string);
    }

    @Override
    public int encodedLength() {
        // The leading 1 counts a single tag octet, which is enough because tag 22 is below 31.
        return 1 + LengthUtils.calculateBodyLength(string.length) + string.length;
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        // Equality and hashCode both compare the bytes, not the decoded text.
        return o instanceof AsciiString && ByteArrayUtils.areEqual(string, ((AsciiString) o).string);
    }

    @Override
    public int hashCode() {
        return ByteArrayUtils.hashCode(string);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public String toString() {
        return getString();
    }
}
