package unnamed;

import java.nio.ByteBuffer;

/**
 * Reads a BER stream TLV by TLV and hands each one to the grammar of the decoding state: the
 * transition for a constructed TLV runs once its length is read, the one for a primitive TLV
 * once its value is read.
 */
public class SequenceDecoder
{
    /**
     * Decodes the whole buffer.
     *
     * @throws DecodeException if a TLV is malformed or runs past its parent, the grammar has no
     * transition for it, or the buffer ends where the grammar does not allow it to
     */
    public void decode( ByteBuffer stream, AbstractFsmContext container ) throws DecodeException
    {
        @SuppressWarnings( "unchecked" )
        Decoder<AbstractFsmContext> grammar = ( Decoder<AbstractFsmContext> ) container.getStateMachine();
        Tlv parent = null;

        while ( stream.hasRemaining() )
        {
            Tlv tlv = MessageDecoder.readTlv( stream, parent, -1 );
            container.setCurrentTlv( tlv );
            grammar.executeAction( container );

            if ( tlv.isConstructed() && ( tlv.getLength() > 0 ) )
            {
                parent = tlv;
            }

            while ( ( parent != null ) && ( stream.position() == parent.getStartOffset() + parent.getTotalLength() ) )
            {
                parent = parent.getParent();
            }
        }

        if ( ( parent != null ) || !container.isEndAllowed() )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00043_TRUNCATED_PDU_AT_END, 0 ) );
        }
    }

    /**
     * Decodes the value of a password modify extended response.
     */
    public PasswordModifyResponse decode( byte[] value ) throws DecodeException
    {
        PagedSearchContext container = new PagedSearchContext();
        decode( ByteBuffer.wrap( value ), container );
        return container.getRequest();
    }
}
