/*
 * Passes the inner ControlConfig's value through unchanged. The length is the value's byte count,
 * encode copies those bytes into the buffer, and decode stores the received bytes as the new
 * value.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a control whose value the codec keeps opaque: the value bytes go out, and come in,
 * as they are.
 */
public class ControlImpl extends ExtensionWrapper<ControlConfig>
{
    public ControlImpl( Codec codec, ControlConfig control )
    {
        super( codec, control );
    }

    @Override
    public byte[] getValue()
    {
        return getInner().getValue();
    }

    @Override
    public void setValue( byte[] value )
    {
        getInner().setValue( value );
    }

    @Override
    public int computeLength()
    {
        // A missing value counts as zero bytes and a 5-byte value as 5; encode writes nothing when
        // the value is null.
        return getValue() == null ? 0 : getValue().length;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            if ( getValue() != null )
            {
                buffer.put( getValue() );
            }
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer with too little room for the value is reported as an EncodeException in
            // place of the runtime overflow.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    @Override
    public FieldData decode( byte[] bytes )
    {
        // The bytes are kept as they arrive, with no parsing, and the decorator itself is
        // returned.
        setValue( bytes );
        return this;
    }
}
