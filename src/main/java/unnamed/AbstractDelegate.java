/*
 * Encodes a request with an empty protocolOp as exactly two bytes: an application-class tag and a
 * zero length.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a request whose protocolOp has no content, as the unbind request:
 * UnbindRequest ::= [APPLICATION 2] NULL
 */
public abstract class AbstractDelegate<M extends Selectable> extends ForwardingProvider<M>
{
    protected AbstractDelegate( Codec codec, M request )
    {
        super( codec, request );
    }

    @Override
    public int computeLength()
    {
        return 2;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            // Bit 0x40 marks the application class, so tag number 2 gives 0x42 0x00.
            return buffer.put( ( byte ) ( 0x40 | getType().getTagNumber() ) ).put( ( byte ) 0 );
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer too small for both bytes surfaces as an EncodeException.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }
    }
}
