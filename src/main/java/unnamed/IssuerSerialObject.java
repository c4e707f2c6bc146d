/*
 * Holds the content bytes of an ASN.1 OCTET STRING and writes them in primitive form under
 * universal tag 4. The getInstance methods turn parsed or tagged objects into this type, joining
 * the parts of a constructed form into one string. Equality and hashing go by the bytes alone.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * An OCTET STRING. Encodes in primitive form.
 */
public class IssuerSerialObject extends Asn1Object {

    /**
     * The array is kept as given, and getOctets returns that same array, so any change a caller
     * makes to it shows in this object.
     */
    public final byte[] string;

    public IssuerSerialObject(byte[] string) {
        // Null content is refused here, so every other method can read string without a check.
        if (string == null) {
            throw new NullPointerException("'string' cannot be null");
        }
        this.string = string;
    }

    /**
     * Null gives null; an octet string, or anything whose primitive is one, is returned as an
     * octet string; bytes are parsed.
     */
    public static IssuerSerialObject getInstance(Object obj) {
        if (obj == null || obj instanceof IssuerSerialObject) {
            return (IssuerSerialObject) obj;
        }
        if (obj instanceof byte[]) {
            try {
                // The bytes are parsed and the result is passed back through getInstance. The
                // result must therefore itself be an octet string or a Payload whose primitive is
                // one, and a parse error becomes IllegalArgumentException.
                return getInstance(fromByteArray((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct OCTET STRING from byte[]: " + e.getMessage());
            }
        }
        if (obj instanceof Payload) {
            Asn1Object primitive = ((Payload) obj).getPrimitive();
            if (primitive instanceof IssuerSerialObject) {
                return (IssuerSerialObject) primitive;
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * With implicit tagging the tagged contents are the octets; constructed contents are the
     * concatenation of their octet string parts.
     */
    public static IssuerSerialObject getInstance(TaggedObject obj, boolean explicit) {
        Asn1Object o = obj.getObject();
        // With explicit tagging, the tagged object is the octet string itself.
        if (explicit || o instanceof IssuerSerialObject) {
            return getInstance(o);
        }
        // An implicitly tagged constructed string arrives as a sequence of octet string parts,
        // which are joined in order: parts 01 02 and 03 give 01 02 03.
        if (o instanceof ASN1Sequence) {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            for (Enumeration e = ((ASN1Sequence) o).getObjects(); e.hasMoreElements(); ) {
                byte[] part = getInstance(e.nextElement()).getOctets();
                bOut.write(part, 0, part.length);
            }
            return new ByteArrayStream(bOut.toByteArray());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
    }

    public byte[] getOctets() {
        return string;
    }

    public InputStream getOctetStream() {
        return new ByteArrayInputStream(string);
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 4 is the universal tag of OCTET STRING
        out.writeEncoded(4, string);
    }

    @Override
    public int encodedLength() {
        // The length is the tag byte, then the length field whose size LengthUtils works out from
        // the content length, then the content.
        return 1 + LengthUtils.calculateBodyLength(string.length) + string.length;
    }

    @Override
    public Asn1Object toDerObject() {
        // A ByteArrayStream is already the DER form and is returned as is. Any other instance is
        // copied into one over the same bytes.
        return this instanceof ByteArrayStream ? this : new ByteArrayStream(string);
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        return o instanceof IssuerSerialObject && ByteArrayUtils.areEqual(string, ((IssuerSerialObject) o).string);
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
        StringBuilder buf = new StringBuilder("#");
        for (byte b : string) {
            // Masking with 0xff turns a negative byte into 0 to 255, so each byte prints as two
            // lowercase hex digits: bytes 0x0A, 0xFF give "#0aff".
            buf.append(String.format("%02x", b & 0xff));
        }
        return buf.toString();
    }
}
