/*
 * Encodes and decodes the value of a sync state control that it wraps. computeLength caches the
 * inner SEQUENCE length in sequenceLength, and encode writes that cached figure into the SEQUENCE
 * header, so computeLength has to run first. decode sends the bytes through a SequenceDecoder,
 * with a ProtocolStateMachine holding the same wrapped control, so the decoded fields land on it.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes the value of a sync state control:
 * syncStateValue ::= SEQUENCE { state ENUMERATED, entryUUID OCTET STRING, cookie OCTET STRING OPTIONAL }
 */
public class SyncStateControlDecorator extends ExtensionWrapper<SyncStateControl>
{
    public int sequenceLength;

    public SyncStateControlDecorator( Codec codec )
    {
        this( codec, new SyncStateControl() );
    }

    public SyncStateControlDecorator( Codec codec, SyncStateControl control )
    {
        super( codec, control );
    }

    @Override
    public int computeLength()
    {
        SyncStateControl state = getInner();
        // A null UUID is counted as empty here.
        byte[] uuid = state.getEntryUuid() == null ? ByteUtils2.EMPTY_BYTES : state.getEntryUuid();
        // The 3 covers the ENUMERATED state as tag, length and one value byte. The UUID adds its
        // tag, its length bytes and its content. For example, a 16-byte UUID whose length takes
        // one byte gives 3+1+1+16 = 21.
        sequenceLength = 3 + 1 + Tlv.encodedLength( uuid.length ) + uuid.length;

        if ( state.getCookie() != null )
        {
            // The cookie is OPTIONAL, so it is counted only when it is set, and it adds its tag,
            // length bytes and content.
            sequenceLength += 1 + Tlv.encodedLength( state.getCookie().length ) + state.getCookie().length;
        }

        // The whole value is the SEQUENCE tag, its length bytes and the body: the 21 above becomes
        // 1+1+21 = 23, which is stored in flags and returned.
        flags = 1 + Tlv.encodedLength( sequenceLength ) + sequenceLength;
        return flags;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        SyncStateControl state = getInner();

        try
        {
            buffer.put( DerTag.SEQUENCE.getValue() ).put( Tlv.encodeInt( sequenceLength ) );
            AttributeValue2.encode( buffer, DerTag.ENUMERATED.getValue(), state.getSyncStateType() );
            AttributeValue2.encode( buffer, state.getEntryUuid() );

            if ( state.getCookie() != null )
            {
                AttributeValue2.encode( buffer, state.getCookie() );
            }
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer with less room left than computeLength reported ends up here, as an
            // EncodeException.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    @Override
    public FieldData decode( byte[] bytes ) throws DecodeException
    {
        new SequenceDecoder().decode( ByteBuffer.wrap( bytes ), new ProtocolStateMachine( getInner() ) );
        return this;
    }
}
