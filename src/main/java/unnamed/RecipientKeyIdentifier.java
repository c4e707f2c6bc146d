/*
 * Reads and writes a SEQUENCE made of a required key identifier, then an optional date, then an
 * optional other attribute. getInstance accepts an existing instance or anything
 * ASN1Sequence.getInstance can turn into a sequence; for null it returns null. The constructor
 * picks fields by the sequence size, and getPrimitive writes back only the fields that are set, in
 * the same order.
 */
package unnamed;

public class RecipientKeyIdentifier extends Asn1Encodable {

    public IssuerSerialObject keyIdentifier;
    public GeneralTime date;
    public OtherKeyAttribute other;

    public static RecipientKeyIdentifier getInstance(
        TaggedObject              obj,
        boolean                   isExplicit)
    {
        // isExplicit is passed to ASN1Sequence.getInstance, which decides how the tagged object is
        // unwrapped.
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    public static RecipientKeyIdentifier getInstance(Object obj)
    {
        if (obj instanceof RecipientKeyIdentifier)
        {
            return (RecipientKeyIdentifier) obj;
        }
        else if (obj != null)
        {
            return new RecipientKeyIdentifier(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public RecipientKeyIdentifier(ASN1Sequence seq)
    {
        keyIdentifier = IssuerSerialObject.getInstance(seq.getObjectAt(0));

        // One element holds only the identifier. Three elements are read as date, then other. More
        // than three throws IllegalArgumentException.
        switch (seq.size())
        {
            case 1:
            {
                break;
            }
            case 2:
            {
                // With two elements, the second is taken as the date only if it already is a
                // GeneralTime instance; anything else is parsed as OtherKeyAttribute.
                if (seq.getObjectAt(1) instanceof GeneralTime)
                {
                    date = GeneralTime.getInstance(seq.getObjectAt(1));
                }
                else
                {
                    other = OtherKeyAttribute.getInstance(seq.getObjectAt(1));
                }
                break;
            }
            case 3:
            {
                date = GeneralTime.getInstance(seq.getObjectAt(1));
                other = OtherKeyAttribute.getInstance(seq.getObjectAt(2));
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid RecipientKeyIdentifier");
            }
        }
    }

    public IssuerSerialObject getKeyIdentifier()
    {
        return keyIdentifier;
    }

    /**
     * Produce an object suitable for an ASN1OutputStream.
     * <pre>
     * RecipientKeyIdentifier ::= Sequence {
     *     subjectKeyIdentifier SubjectKeyIdentifier,
     *     date GeneralizedTime OPTIONAL,
     *     other OtherKeyAttribute OPTIONAL
     * }
     *
     * SubjectKeyIdentifier ::= OCTET STRING
     * </pre>
     */
    @Override
    public Asn1Object getPrimitive()
    {
        // Example: with date null and other set, the output has two elements, the identifier and
        // then other. The constructor reads that back as other, because the second element is not
        // a GeneralTime.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(keyIdentifier);
        if (date != null) {
            v.add(date);
        }
        if (other != null) {
            v.add(other);
        }

        return new DerSequence(v);
    }
}
