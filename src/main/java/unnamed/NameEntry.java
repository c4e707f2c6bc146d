/*
 * Pairs an attribute type OID with its value and encodes them as a two-element SEQUENCE, type
 * first; getInstance reads the same layout back.
 */
package unnamed;

/**
 * AttributeTypeAndValue, one component of a distinguished name.
 */
public class NameEntry extends Asn1Encodable {

    public ObjectIdentifier type;
    public Payload value;

    public NameEntry(ObjectIdentifier type, Payload value) {
        this.type = type;
        this.value = value;
    }

    public static NameEntry getInstance(Object obj) {
        if (obj == null || obj instanceof NameEntry) {
            return (NameEntry) obj;
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        // Element 0 must be the OID; element 1 is kept as it is, whatever its ASN.1 type.
        return new NameEntry(ObjectIdentifier.getInstance(seq.getObjectAt(0)), seq.getObjectAt(1));
    }

    public ObjectIdentifier getType() {
        return type;
    }

    public Payload getValue() {
        return value;
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(type);
        v.add(value);
        return new DerSequence(v);
    }
}
