package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * The value part of a TLV, and the helpers that write a primitive value with its tag and length.
 */
public class AttributeValue2
{
    /** The value bytes, filled as they arrive */
    public byte[] data;

    public AttributeValue2()
    {
    }

    public AttributeValue2( byte[] data )
    {
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData( byte[] data )
    {
        this.data = data;
    }

    /**
     * Opens room for a value of the given length; the bytes are copied in with
     * {@link #addData(ByteBuffer, int, int)}.
     */
    public void init( int length )
    {
        data = new byte[length];
    }

    /**
     * Copies count bytes of the buffer to the given offset of the value.
     */
    public void addData( ByteBuffer buffer, int offset, int count )
    {
        buffer.get( data, offset, count );
    }

    /**
     * @return the number of bytes of the shortest two's complement form of the int, 1 to 4
     */
    public static int getNbBytes( int value )
    {
        if ( ( value >= -128 ) && ( value <= 127 ) )
        {
            return 1;
        }
        else if ( ( value >= -32768 ) && ( value <= 32767 ) )
        {
            return 2;
        }
        else if ( ( value >= -8388608 ) && ( value <= 8388607 ) )
        {
            return 3;
        }

        return 4;
    }

    /**
     * @return the shortest two's complement big endian bytes of the int
     */
    public static byte[] getBytes( int value )
    {
        int length = getNbBytes( value );
        byte[] bytes = new byte[length];

        for ( int i = 0; i < length; i++ )
        {
            bytes[i] = ( byte ) ( value >> ( 8 * ( length - 1 - i ) ) );
        }

        return bytes;
    }

    /**
     * Writes an OCTET STRING; null is written as an empty one.
     */
    public static void encode( ByteBuffer buffer, byte[] bytes ) throws EncodeException
    {
        if ( buffer == null )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04023 ) );
        }

        try
        {
            buffer.put( DerTag.OCTET_STRING.getValue() );

            if ( ( bytes == null ) || ( bytes.length == 0 ) )
            {
                buffer.put( ( byte ) 0 );
            }
            else
            {
                buffer.put( Tlv.encodeInt( bytes.length ) );
                buffer.put( bytes );
            }
        }
        catch ( BufferOverflowException boe )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }
    }

    /**
     * Writes a string as a UTF-8 OCTET STRING.
     */
    public static void encode( ByteBuffer buffer, String string ) throws EncodeException
    {
        encode( buffer, ByteUtils2.toUtf8Bytes( string ) );
    }

    /**
     * Writes a BOOLEAN, true as 0xFF.
     */
    public static void encode( ByteBuffer buffer, boolean bool ) throws EncodeException
    {
        if ( buffer == null )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04023 ) );
        }

        try
        {
            buffer.put( DerTag.BOOLEAN.getValue() ).put( ( byte ) 1 ).put( bool ? ( byte ) 0xFF : ( byte ) 0 );
        }
        catch ( BufferOverflowException boe )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }
    }

    /**
     * Writes an INTEGER.
     */
    public static void encode( ByteBuffer buffer, int value ) throws EncodeException
    {
        encode( buffer, DerTag.INTEGER.getValue(), value );
    }

    /**
     * Writes an int under the given tag, e.g. ENUMERATED.
     */
    public static void encode( ByteBuffer buffer, byte tag, int value ) throws EncodeException
    {
        if ( buffer == null )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04023 ) );
        }

        try
        {
            byte[] bytes = getBytes( value );
            buffer.put( tag ).put( ( byte ) bytes.length ).put( bytes );
        }
        catch ( BufferOverflowException boe )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }
    }

    @Override
    public String toString()
    {
        return ByteUtils2.dumpBytes( data );
    }
}
