/*
 * Holds a version, a modulus and a public exponent as ASN.1 integers. They are read in that order
 * from a sequence and written back as a DER sequence in the same order.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;

public class PublicKeyStructure
        extends Asn1Encodable {
    public Asn1Integer version;
    public Asn1Integer modulus;
    public Asn1Integer publicExponent;

    public PublicKeyStructure(ASN1Sequence seq) {
        // Only the first three elements are read. A shorter sequence makes nextElement throw, and
        // any extra elements are ignored.
        Enumeration          e = seq.getObjects();

        version = Asn1Integer.fromObject(e.nextElement());
        modulus = Asn1Integer.fromObject(e.nextElement());
        publicExponent = Asn1Integer.fromObject(e.nextElement());
    }

    /**
     * Returns an existing instance as is, returns null for null, and parses anything else as a
     * sequence.
     */
    public static PublicKeyStructure getInstance(Object obj) {
        if (obj instanceof PublicKeyStructure) {
            return (PublicKeyStructure) obj;
        }
        if (obj != null) {
            return new PublicKeyStructure(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(modulus);
        v.add(publicExponent);
        return new DerSequence(v);
    }

    public BigInteger getModulus() {
        return modulus.getValue();
    }

    public Asn1Integer getVersion() {
        return version;
    }

    public BigInteger getPublicExponent() {
        return publicExponent.getValue();
    }
}
