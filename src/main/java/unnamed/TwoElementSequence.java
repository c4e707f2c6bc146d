/*
 * ASN.1 structure of an object identifier followed by an IssuerSerialObject. It is parsed from
 * positions 0 and 1 of a sequence and rebuilt as a DER sequence in the same order.
 */
package unnamed;

public class TwoElementSequence extends Asn1Encodable {
    public ObjectIdentifier first;
    public IssuerSerialObject second;

    public TwoElementSequence(ASN1Sequence seq) {
        // A wrong element type throws ClassCastException, and elements after index 1 are ignored.
        this.first = (ObjectIdentifier) seq.getObjectAt(0);
        this.second = (IssuerSerialObject) seq.getObjectAt(1);
    }

    public static TwoElementSequence fromTagged(TaggedObject taggedObject, boolean tagged) {
        // The boolean is passed straight to ASN1Sequence.getInstance, which decides how the tagged
        // content is read.
        return getInstance(ASN1Sequence.getInstance(taggedObject,tagged));
    }

    public static TwoElementSequence getInstance(Object object) {
        // Null returns null, and an existing instance is returned unchanged rather than copied;
        // any type other than these and ASN1Sequence throws.
        if (object == null || object instanceof TwoElementSequence) {
            return (TwoElementSequence)object;
        }
        if (object instanceof ASN1Sequence) {
            return new TwoElementSequence((ASN1Sequence)object);
        }
        throw new IllegalArgumentException("unknown object in factory: " +
                object.getClass().getName());
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(this.first);
        v.add(this.second);

        return new DerSequence(v);
    }
}
