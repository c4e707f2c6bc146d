package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitStringValue extends Asn1Object implements Labeled
{
	public byte[] data;

	public BitStringValue(byte[] data)
	{
		this.data = data;
	}
	
    public static final char[] HEX_DIGITS =
    {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
	
	@Override
	public String getLabel()
	{
		StringBuffer strbBitString = new StringBuffer("#");
		
		ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
        ASN1Output asn1Output = new ASN1Output(bytOut);

        try
        {
            asn1Output.writeObject(this);
        }
        catch (IOException ex)
        {
            throw new RuntimeException("internal error encoding BitString");     
        }
        
        byte[] arytBytes = bytOut.toByteArray();
        for (int intCount = 0; intCount != arytBytes.length; intCount++)
        {
            strbBitString.append(HEX_DIGITS[(arytBytes[intCount] >>> 4) & 0xf]);
            strbBitString.append(HEX_DIGITS[arytBytes[intCount] & 0xf]);
        }
		
		return strbBitString.toString();
	}

    /**
     * The hashCode for a <code>BitStringValue</code> is based on the content.
     * @return An integer hashcode of the content
     */    
	@Override
	public int hashCode()
	{
		return ByteArrayUtils.hashCode(this.data);
	}
	
	/**
	* Compare this object with another object to determine if they are equal.
	* @param asn1Object object to compare
	* @return true if equals, false otherwise
	*/
	@Override
	public boolean asn1Equals(Asn1Object asn1Object)
	{
		if(!(asn1Object instanceof BitStringValue))
		{
			return false;
		}
		
		return ByteArrayUtils.areEqual(this.data, ((BitStringValue)asn1Object).data);
	}
	
	@Override
	public void encode(ASN1Output asn1Output) throws IOException
	{
		// ASN.1 tag number 28
		asn1Output.writeEncoded(28, getData());
	}
	
	@Override
	public int encodedLength()
	{
		// One byte for the tag, plus the length octets and the content
		return 1 + LengthUtils.calculateBodyLength(this.data.length) + this.data.length;
	}
	
	@Override
	public boolean isConstructed()
	{
		return false;
	}
	
	public byte[] getData()
	{
		return this.data;
	}
	
	/**
     * For debugging purpose
     * 
     * @return a String representation of the object
     */
	@Override
	public String toString()
	{
		return getLabel();
	}
}
