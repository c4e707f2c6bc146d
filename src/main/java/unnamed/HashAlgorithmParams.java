/*
 * Holds an ASN.1 pair read from a sequence: element 0 becomes the algorithm through
 * ClientSession.getInstance, and element 1 is cast to IssuerSerialObject. getPrimitive writes both
 * back as a DER sequence in the same order, so reading and writing must stay in step.
 */
package unnamed;

public class HashAlgorithmParams extends Asn1Encodable {
    public ClientSession algorithm;
    public IssuerSerialObject parameters;

    public HashAlgorithmParams(
        ASN1Sequence seq)
    {
        algorithm = ClientSession.getInstance(seq.getObjectAt(0));
        this.parameters = (IssuerSerialObject)seq.getObjectAt(1);
    }

    public static HashAlgorithmParams getInstance(
        Object o)
    {
        if (o instanceof HashAlgorithmParams)
        {
            return (HashAlgorithmParams)o;
        }
        else if (o != null)
        {
            return new HashAlgorithmParams(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    @Override
    public Asn1Object getPrimitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(algorithm);
        v.add(parameters);

        return new DerSequence(v);
    }

    public IssuerSerialObject getParameters()
    {
        return parameters;
    }

    public ClientSession getAlgorithm()
    {
        return algorithm; 
    }
}
