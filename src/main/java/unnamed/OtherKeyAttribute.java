/*
 * Reads the sequence's first element as the attribute id and an optional second element as its
 * value. getPrimitive rebuilds a DER sequence that leaves the value out when it is null.
 */
package unnamed;

/**
 * OtherKeyAttribute ::= SEQUENCE { keyAttrId OBJECT IDENTIFIER, keyAttr ANY OPTIONAL }
 */
public class OtherKeyAttribute extends Asn1Encodable {

    public ObjectIdentifier keyAttrId;
    public Payload keyAttr;

    public OtherKeyAttribute(ASN1Sequence seq) {
        keyAttrId = ObjectIdentifier.getInstance(seq.getObjectAt(0));
        // Elements after the second are ignored, and a one-element sequence leaves keyAttr null.
        keyAttr = seq.size() > 1 ? seq.getObjectAt(1) : null;
    }

    public static OtherKeyAttribute getInstance(Object obj) {
        if (obj == null || obj instanceof OtherKeyAttribute) {
            return (OtherKeyAttribute) obj;
        }
        return new OtherKeyAttribute(ASN1Sequence.getInstance(obj));
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(keyAttrId);
        if (keyAttr != null) {
            v.add(keyAttr);
        }
        return new DerSequence(v);
    }
}
