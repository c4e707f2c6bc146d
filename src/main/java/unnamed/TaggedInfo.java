/*
 * Reads and writes originator info: the constructor keeps the tag 0 contents as the certificate
 * set and the tag 1 contents as the CRL set, and getPrimitive rebuilds the sequence from whichever
 * of the two are non-null.
 */
package unnamed;

/**
 * OriginatorInfo of enveloped data: certificates [0] IMPLICIT and CRLs [1] IMPLICIT, both
 * optional.
 */
public class TaggedInfo extends Asn1Encodable {

    public ASN1Set certs;
    public ASN1Set crls;

    public TaggedInfo(ASN1Sequence seq) {
        // A repeated tag number replaces the set read earlier, and any tag other than 0 or 1
        // throws.
        for (int i = 0; i != seq.size(); i++) {
            TaggedObject o = TaggedObject.getInstance(seq.getObjectAt(i));
            if (o.getTagNo() == 0) {
                certs = ASN1Set.getInstance(o, false);
            } else if (o.getTagNo() == 1) {
                crls = ASN1Set.getInstance(o, false);
            } else {
                throw new IllegalArgumentException("Bad tag in OriginatorInfo: " + o.getTagNo());
            }
        }
    }

    /**
     * Null and existing instances pass through unchanged; anything else must parse as a sequence.
     */
    public static TaggedInfo fromPrimitive(Object obj) {
        if (obj == null || obj instanceof TaggedInfo) {
            return (TaggedInfo) obj;
        }
        return new TaggedInfo(ASN1Sequence.getInstance(obj));
    }

    public ASN1Set getCertificates() {
        return certs;
    }

    public ASN1Set getCRLs() {
        return crls;
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (certs != null) {
            // Both sets are written implicitly tagged, certificates before CRLs, which is how the
            // constructor reads them back.
            v.add(new TaggedObjectWrapper(false, 0, certs));
        }
        if (crls != null) {
            v.add(new TaggedObjectWrapper(false, 1, crls));
        }
        return new DerSequence(v);
    }
}
