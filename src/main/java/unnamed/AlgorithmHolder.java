package unnamed;

/**
 * AlgorithmIdentifier object.
 * <pre>
 * AlgorithmIdentifier ::= Sequence {
 *      algorithm               OBJECT IDENTIFIER,
 *      parameters              ANY DEFINED BY algorithm OPTIONAL  }
 *                              -- contains a value of the type
 *                              -- registered for use with the
 *                              -- algorithm object identifier value
 * </pre>
 */
public class AlgorithmHolder
    extends Asn1Encodable
{
    private ObjectIdentifier   algorithm;
    private Payload parameters;

    public static AlgorithmHolder getInstance(
        Object  obj)
    {
        if (obj instanceof AlgorithmHolder)
        {
            return (AlgorithmHolder)obj;
        }
        else if (obj != null)
        {
            return new AlgorithmHolder(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public static AlgorithmHolder getInstance(
        TaggedObject obj,
        boolean          explicit)
    {
    	ASN1Sequence sequence = ASN1Sequence.getInstance(obj, explicit);
   		return getInstance(sequence);
    }

    public AlgorithmHolder(
        ASN1Sequence seq)
    {
        algorithm = ObjectIdentifier.getInstance(seq.getObjectAt(0));
        parameters = seq.size() > 1 ? seq.getObjectAt(1) : null;
    }

    public Asn1Object getPrimitive()
    {
    	ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(algorithm);
        if (parameters != null)
        {
            v.add(parameters);
        }

        return new DerSequence(v);
    }
}
