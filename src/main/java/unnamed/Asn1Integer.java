/*
 * Represents an ASN.1 INTEGER as its raw two's-complement content bytes. Instances are built from
 * a number, from bytes, or by converting a tagged or encoded object. equals-style comparison, the
 * hash and the DER encoding all work from those same bytes.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

public class Asn1Integer
    extends Asn1Object
{
    /**
     * Big-endian two's-complement bytes, shared with the caller when built with clone set to
     * false.
     */
    public byte[] contents;

    public Asn1Integer(long value){
    	// toByteArray gives the shortest signed form, so 255 becomes {0x00, 0xFF} and -1 becomes
    	// {0xFF}.
    	contents = BigInteger.valueOf(value).toByteArray();
    }

    public Asn1Integer(
        byte[]  bytes)
    {
    	this(bytes, true);
    }

    public Asn1Integer(byte[] bytes, boolean clone)
    {
    	this.contents = clone ? ByteArrayUtils.copyOf(bytes) : bytes;
    }

    public Asn1Integer(
        BigInteger  value)
    {
        contents = value.toByteArray();
    }

	public static Asn1Integer fromTagged(
		TaggedObject	obj,
		boolean			explicit)
	{
		Asn1Object o = obj.getObject();

		// An explicit tag, or an inner object that is already an integer, is converted directly.
		// Otherwise the tag was implicit and the inner object's octets are taken as the integer
		// content.
		if (explicit || o instanceof Asn1Integer)
		{
			return fromObject(o);
		}
		else
		{
			return new Asn1Integer(IssuerSerialObject.getInstance(obj.getObject()).getOctets());
		}
	}

    public static Asn1Integer fromObject(
        Object  obj)
    {
        // A null input yields null rather than an error.
        if (obj == null || obj instanceof Asn1Integer)
        {
            return (Asn1Integer)obj;
        }

        if (obj instanceof byte[])
        {
            // The cast sits inside the try, so bytes that decode to some other ASN.1 type are also
            // reported as IllegalArgumentException.
            try
            {
                return (Asn1Integer)Asn1Object.fromByteArray((byte[])obj);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("encoding error in getInstance: " + e.toString());
            }
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public BigInteger getPositiveValue()
    {
        // Reads the bytes as unsigned, so {0xFF} gives 255 here while getValue gives -1.
        return new BigInteger(1, contents);
    }

    public BigInteger getValue()
    {
        return new BigInteger(contents);
    }

	@Override
	public int hashCode()
	{
		// Each byte is shifted left by 0 to 3 bits according to its index, and the results are
		// XORed. For {0x01, 0x02} this gives 1 ^ 4 = 5.
		int value = 0;

		for (int i = 0; i != contents.length; i++)
		{
			value ^= (contents[i] & 0xff) << (i % 4);
		}

		return value;
	}

	@Override
	public boolean asn1Equals(
		Asn1Object o)
	{
		if (!(o instanceof Asn1Integer))
		{
			return false;
		}

		Asn1Integer other = (Asn1Integer)o;

		return ByteArrayUtils.areEqual(contents, other.contents);
	}

	@Override
	public String toString()
	{
		return getValue().toString();
	}

	@Override
	public void encode(
		ASN1Output out)
		throws IOException
	{
		// 2 is the universal tag of INTEGER
		out.writeEncoded(2, contents);
	}

	@Override
	public int encodedLength()
	{
		// One tag byte, then the bytes of the length field, then the content bytes.
		return 1 + LengthUtils.calculateBodyLength(contents.length) + contents.length;
	}

    @Override
    public boolean isConstructed()
    {
        return false;
    }
}
