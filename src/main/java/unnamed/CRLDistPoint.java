/*
 * Wraps an ASN.1 sequence whose elements are read as distribution points; getPrimitive returns
 * that same sequence, and toString prints one indented line per point.
 */
package unnamed;

public class CRLDistPoint
    extends Asn1Encodable
{
    public ASN1Sequence  seq = null;

    /**
     * Returns the argument itself if it already has this type, returns null for null, and
     * otherwise converts it with ASN1Sequence.getInstance and wraps the result.
     */
    public static CRLDistPoint getInstance(Object obj)
    {
        if (obj instanceof CRLDistPoint)
        {
            return (CRLDistPoint)obj;
        }
        else if (obj != null)
        {
            return new CRLDistPoint(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public CRLDistPoint(
        ASN1Sequence  seq)
    {
        this.seq = seq;
    }

    @Override
	public Asn1Object getPrimitive()
    {
        return seq;
    }

    /**
     * Builds a new array on each call, with one slot per sequence element. Each element is
     * converted through DistributionPoint.getInstance, so an empty sequence yields an empty array.
     */
    public DistributionPoint[] getDistributionPoints()
    {
        DistributionPoint[] dp = new DistributionPoint[seq.size()];

        for (int i = 0; i != seq.size(); i++)
        {
            dp[i] = DistributionPoint.getInstance(seq.getObjectAt(i));
        }

        return dp;
    }

    @Override
    public String toString()
    {
        StringBuffer  buf = new StringBuffer();
        // Uses the platform line separator, so the output differs between systems.
        String        sep = System.getProperty("line.separator");

        buf.append("CRLDistPoint:");
        buf.append(sep);
        DistributionPoint[] dp = getDistributionPoints();
        for (int i = 0; i != dp.length; i++)
        {
            buf.append("    ");
            buf.append(dp[i]);
            buf.append(sep);
        }

        return buf.toString();
    }
}
