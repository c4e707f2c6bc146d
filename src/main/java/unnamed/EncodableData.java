/*
 * Holds an X.509 SubjectPublicKeyInfo: the algorithm identifier and the key bits. It is read from
 * a two-element SEQUENCE and written back as a DER SEQUENCE in the same order.
 */
package unnamed;

/**
 * SubjectPublicKeyInfo: the key's algorithm and the key itself as a BIT STRING.
 */
public class EncodableData extends Asn1Encodable {

    public ClientSession algorithm;
    public DerBitString keyData;

    public EncodableData(ASN1Sequence seq) {
        // A sequence with extra or missing elements is refused before either field is read.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        algorithm = ClientSession.getInstance(seq.getObjectAt(0));
        keyData = DerBitString.getInstance(seq.getObjectAt(1));
    }

    public static EncodableData getInstance(Object obj) {
        // null and existing instances pass straight through; anything else must convert to an
        // ASN1Sequence.
        if (obj == null || obj instanceof EncodableData) {
            return (EncodableData) obj;
        }
        return new EncodableData(ASN1Sequence.getInstance(obj));
    }

    public ClientSession getAlgorithm() {
        return algorithm;
    }

    public DerBitString getPublicKeyData() {
        return keyData;
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(algorithm);
        v.add(keyData);
        return new DerSequence(v);
    }
}
