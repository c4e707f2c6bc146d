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
    extends ASN1Object2
{
    private AlgorithmOid   algorithm;
    private ASN1Encodable parameters;

    public static AlgorithmHolder getInstance(
        Object  obj)
    {
        if (obj instanceof AlgorithmHolder)
        {
            return (AlgorithmHolder)obj;
        }
        else if (obj != null)
        {
            return new AlgorithmHolder(ASN1Sequence.q(obj));
        }

        return null;
    }

    public static AlgorithmHolder getInstance(
        ASN1TaggedObject obj,
        boolean          explicit)
    {
    	ASN1Sequence sequence = ASN1Sequence.p(obj, explicit);
   		return getInstance(sequence);
    }

    public AlgorithmHolder(
        ASN1Sequence seq)
    {
        algorithm = AlgorithmOid.v(seq.s(0));
        parameters = seq.s(1);
    }

    public ASN1Primitive b()
    {
    	ASN1EncodableVector v = new ASN1EncodableVector();

        v.a(algorithm);
        v.a(parameters);

        return new DERSequence(v);
    }
}
