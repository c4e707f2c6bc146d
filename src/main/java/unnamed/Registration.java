/*
 * Encodes an attribute value assertion filter as a context tag chosen by filterType, a length, and
 * then the description and the value, each written by AttributeValue2.encode. computeLength must
 * run before encode, because it fills descriptionBytes, valueBytes and avaLength, which encode
 * then writes. toString hands off to the assertion's own filter text.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * An attribute value assertion filter: equality [3], greaterOrEqual [5], lessOrEqual [6] or
 * approxMatch [8], chosen by the filter type 0, 1, 2 or 3 of {@link AttributeAssertion#formatFilter(int)}.
 */
public class Registration extends ParameterSet
{
    /**
     * Indexed by filterType: 0 gives 0xA3, 1 gives 0xA5, 2 gives 0xA6 and 3 gives 0xA8.
     */
    private static final byte[] TAGS = { ( byte ) 0xA3, ( byte ) 0xA5, ( byte ) 0xA6, ( byte ) 0xA8 };

    public final int filterType;
    public AttributeAssertion assertion;
    public byte[] descriptionBytes;
    public byte[] valueBytes;
    public int avaLength;

    /**
     * @throws IllegalArgumentException for a filter type outside 0 to 3
     */
    public Registration( int tlvId, int filterType )
    {
        super( tlvId );

        // This check keeps TAGS[filterType] in range for encode.
        if ( ( filterType < 0 ) || ( filterType >= TAGS.length ) )
        {
            throw new IllegalArgumentException( "Unexpected filter type: " + filterType );
        }

        this.filterType = filterType;
    }

    public AttributeAssertion getAssertion()
    {
        return assertion;
    }

    public void setAssertion( AttributeAssertion assertion )
    {
        this.assertion = assertion;
    }

    @Override
    public int computeLength()
    {
        descriptionBytes = ByteUtils2.toUtf8Bytes( assertion.getDescription() );
        // A null value becomes an empty byte array, so the value part is still present with length
        // zero.
        valueBytes = assertion.getValue2() == null ? ByteUtils2.EMPTY_BYTES : assertion.getValue2().getBytes();
        // Each part costs one tag byte, its length field and its bytes: if Tlv.encodedLength gives
        // 1 for small lengths, a 2-byte description and a 3-byte value make avaLength 1+1+2+1+1+3
        // = 9, and the returned total is 1+1+9 = 11.
        avaLength = 1 + Tlv.encodedLength( descriptionBytes.length ) + descriptionBytes.length
            + 1 + Tlv.encodedLength( valueBytes.length ) + valueBytes.length;

        return 1 + Tlv.encodedLength( avaLength ) + avaLength;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        if ( buffer == null )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04023 ) );
        }

        try
        {
            // Only the tag and length writes are inside this try, so an overflow here becomes an
            // EncodeException with ERR_04005; the two writes below are outside it.
            buffer.put( TAGS[filterType] ).put( Tlv.encodeInt( avaLength ) );
        }
        catch ( BufferOverflowException boe )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        AttributeValue2.encode( buffer, descriptionBytes );
        AttributeValue2.encode( buffer, valueBytes );
        return buffer;
    }

    @Override
    public String toString()
    {
        // Returns an empty string when no assertion is set.
        return assertion == null ? "" : assertion.formatFilter( filterType );
    }
}
