package unnamed;

/**
 * A CMS attribute: its type and a SET of values.
 * <pre>
 * Attribute ::= SEQUENCE {
 *     attrType OBJECT IDENTIFIER,
 *     attrValues SET OF AttributeValue }
 * </pre>
 * Also names the attribute types of distinguished names that certificates are shown by.
 */
public class Attribute extends Asn1Encodable {

    public static final ObjectIdentifier COMMON_NAME = new ObjectIdentifier("2.5.4.3");
    public static final ObjectIdentifier ORGANIZATION = new ObjectIdentifier("2.5.4.10");
    public static final ObjectIdentifier ORGANIZATION_UNIT = new ObjectIdentifier("2.5.4.11");

    public ObjectIdentifier attrType;
    public ASN1Set attrValues;

    public Attribute(ObjectIdentifier attrType, ASN1Set attrValues) {
        this.attrType = attrType;
        this.attrValues = attrValues;
    }

    public Attribute(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        attrType = ObjectIdentifier.getInstance(seq.getObjectAt(0));
        attrValues = ASN1Set.getInstance(seq.getObjectAt(1));
    }

    public static Attribute fromObject(Object o) {
        if (o == null || o instanceof Attribute) {
            return (Attribute) o;
        }
        return new Attribute(ASN1Sequence.getInstance(o));
    }

    public ObjectIdentifier getAttrType() {
        return attrType;
    }

    public ObjectIdentifier getKey() {
        return attrType;
    }

    public ASN1Set getValues() {
        return attrValues;
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(attrType);
        v.add(attrValues);
        return new DerSequence(v);
    }
}
