/*
 * Decodes a CRL distribution point sequence into its three optional tagged fields while keeping
 * the original sequence, which getPrimitive hands back for encoding. getFullName then unwraps the
 * name CHOICE, and toString prints whichever fields were present.
 */
package unnamed;

/**
 * A CRL distribution point.
 * <pre>
 * DistributionPoint ::= SEQUENCE {
 *     distributionPoint [0] DistributionPointName OPTIONAL,
 *     reasons [1] ReasonFlags OPTIONAL,
 *     cRLIssuer [2] GeneralNames OPTIONAL }
 * DistributionPointName ::= CHOICE {
 *     fullName [0] GeneralNames,
 *     nameRelativeToCRLIssuer [1] RelativeDistinguishedName }
 * </pre>
 */
public class DistributionPoint extends Asn1Encodable {

    public ASN1Sequence seq;
    public TaggedObject distributionPoint;
    public DerBitString reasons;
    public GeneralNames crlIssuer;

    public DistributionPoint(ASN1Sequence seq) {
        this.seq = seq;
        // Each element must be a tagged object; a repeated tag overwrites the earlier field, and
        // any tag other than 0, 1 or 2 rejects the whole structure.
        for (int i = 0; i != seq.size(); i++) {
            TaggedObject t = TaggedObject.getInstance(seq.getObjectAt(i));
            switch (t.getTagNo()) {
                case 0:
                    // The outer [0] is explicit, so its content is the inner CHOICE, itself a
                    // tagged object whose number says which name form it holds.
                    distributionPoint = TaggedObject.getInstance(t.getObject());
                    break;
                case 1:
                    // reasons and cRLIssuer are read with implicit tagging, which is what the
                    // false argument selects.
                    reasons = DerBitString.fromTagged(t, false);
                    break;
                case 2:
                    crlIssuer = GeneralNames.getInstance(t, false);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown tag encountered in structure: " + t.getTagNo());
            }
        }
    }

    public static DistributionPoint getInstance(Object obj) {
        // null is returned as null and an existing instance as itself; anything else must convert
        // to a sequence.
        if (obj == null || obj instanceof DistributionPoint) {
            return (DistributionPoint) obj;
        }
        return new DistributionPoint(ASN1Sequence.getInstance(obj));
    }

    /**
     * The full name of the distribution point, or null when it is named otherwise or not at
     * all.
     */
    public GeneralNames getFullName() {
        // Tag 1 of the CHOICE, nameRelativeToCRLIssuer, also yields null here.
        if (distributionPoint == null || distributionPoint.getTagNo() != 0) {
            return null;
        }
        return GeneralNames.getInstance(distributionPoint, false);
    }

    @Override
    public Asn1Object getPrimitive() {
        return seq;
    }

    @Override
    public String toString() {
        String sep = System.getProperty("line.separator");
        StringBuilder buf = new StringBuilder("DistributionPoint: [").append(sep);
        if (distributionPoint != null) {
            buf.append("    distributionPoint: ").append(getFullName() != null ? getFullName() : distributionPoint).append(sep);
        }
        if (reasons != null) {
            buf.append("    reasons: ").append(reasons).append(sep);
        }
        if (crlIssuer != null) {
            buf.append("    cRLIssuer: ").append(crlIssuer).append(sep);
        }
        return buf.append("]").append(sep).toString();
    }
}
