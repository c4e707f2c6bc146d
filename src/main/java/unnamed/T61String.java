/*
 * ASN.1 primitive holding raw T61String octets. It encodes them with universal tag 20 and decodes
 * them to text through TextCodec for getLabel and toString. Equality and hashing both go over the
 * same byte contents, so equal octets give equal hashes.
 */
package unnamed;

import java.io.IOException;

public class T61String extends Asn1Object implements Labeled {
    public byte[] octets;

    public T61String(byte[] octets) {
        this.octets = octets;
    }

    @Override
    public String getLabel() {
        // Decodes on every call; nothing is cached.
        return TextCodec.fromBytes(this.octets);
    }

    @Override
    public int hashCode() {
        return ByteArrayUtils.hashCode(this.octets);
    }

    @Override
    public boolean asn1Equals(Asn1Object obj) {
        if (!(obj instanceof T61String))
            return false;
        T61String rb = (T61String)obj;
        // Compares contents byte by byte, not array identity.
        return ByteArrayUtils.areEqual(this.octets, rb.octets);
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        out.writeEncoded(20, this.octets);
    }

    @Override
    public int encodedLength() {
        // Identifier byte plus length field plus content. For 5 octets this is 1 +
        // calculateBodyLength(5) + 5.
        return 1 + LengthUtils.calculateBodyLength(this.octets.length) + this.octets.length;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
