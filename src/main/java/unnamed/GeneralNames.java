/*
 * Wraps an ASN.1 sequence of GeneralName entries, converting each element once when it is built
 * and encoding them again as a DER sequence on request. getInstance passes an existing instance
 * through unchanged, builds one from any other non-null object by reading it as a sequence, and
 * returns null for null.
 */
package unnamed;

public class GeneralNames
        extends Asn1Encodable
{
    public final GeneralName[] names;

    public static GeneralNames getInstance(TaggedObject obj, boolean explicit)
    {
        // Reads the tagged object as a sequence, with explicit choosing the tagging mode, then
        // hands the result to getInstance(Object).
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static GeneralNames getInstance(Object obj)
    {
        if (obj instanceof GeneralNames)
        {
            return (GeneralNames)obj;
        }

        if (obj != null)
        {
            return new GeneralNames(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public GeneralNames(ASN1Sequence seq)
    {
        // The array is sized from the sequence, so an empty sequence gives an empty names array.
        this.names = new GeneralName[seq.size()];

        for (int i = 0; i != seq.size(); i++)
        {
            names[i] = GeneralName.getInstance(seq.getObjectAt(i));
        }
    }

    @Override
    public Asn1Object getPrimitive()
    {
        return new DerSequence(names);
    }

    public GeneralName[] getNames()
    {
        // Returns a fresh array copied from names, so writes to the returned array do not alter
        // the held one.
        GeneralName[] tmp = new GeneralName[names.length];
        System.arraycopy(names, 0, tmp, 0, names.length);
        return tmp;
    }

    @Override
    public String toString()
    {
        StringBuffer  buf = new StringBuffer();
        String        sep = System.getProperty("line.separator");

        // Two names give three lines: the header, then each name indented four spaces, each ended
        // by the platform line separator.
        buf.append("GeneralNames:");
        buf.append(sep);

        for (int i = 0; i != names.length; i++)
        {
            buf.append("    ");
            buf.append(names[i]);
            buf.append(sep);
        }

        return buf.toString();
    }
}
