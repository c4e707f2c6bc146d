package unnamed;

import java.math.BigInteger;

public class WrappedInteger extends Asn1Encodable
{

    public WrappedInteger(Asn1Integer bigintegervalue)
    {
        value = bigintegervalue;
    }

    /**
     * Returns the same instance if obj is already wrapped. Returns null for null. Anything else is
     * converted through Asn1Integer.fromObject.
     */
    public static WrappedInteger getInstance(Object obj)
    {
        if(obj instanceof WrappedInteger)
            return (WrappedInteger)obj;
        if(obj != null)
            return new WrappedInteger(Asn1Integer.fromObject(obj));
        else
            return null;
    }

    @Override
    public Asn1Object getPrimitive()
    {
        return value;
    }

    public BigInteger getValue()
    {
        return value.getValue();
    }

    public Asn1Integer value;
}
