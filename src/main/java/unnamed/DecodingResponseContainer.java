/*
 * Wraps a password policy control to size, encode and decode its value, and passes the response
 * accessors through to the wrapped control. computeLength must run before encode, because it
 * stores the warning and sequence lengths that encode writes into the headers. decode feeds
 * non-empty bytes through a SequenceDecoder, using a controller bound to this wrapper's OID.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes the value of a password policy control; a request carries none, a response carries
 * <pre>
 * PasswordPolicyResponseValue ::= SEQUENCE {
 *     warning [0] CHOICE { timeBeforeExpiration [0] INTEGER, graceAuthNsRemaining [1] INTEGER } OPTIONAL,
 *     error [1] ENUMERATED OPTIONAL }
 * </pre>
 */
public class DecodingResponseContainer extends ExtensionWrapper<ResponseContainer> implements ResponseContainer
{
    public int warningLength;
    public int sequenceLength;

    public DecodingResponseContainer( Codec codec, ResponseContainer control )
    {
        super( codec, control );
    }

    @Override
    public int computeLength()
    {
        ExtensionValue response = getResponse();

        if ( response == null )
        {
            // With no response the value is empty, so the stored length is zero and encode writes
            // nothing.
            flags = 0;
            return 0;
        }

        sequenceLength = 0;
        warningLength = 0;

        // A negative value means absent. The days count wins over the grace count when both are
        // set, since the CHOICE holds only one. Each INTEGER costs a tag byte and a length byte
        // plus its value bytes: a value taking n bytes gives warningLength 2 + n, and the [0]
        // wrapper adds two more bytes to the sequence.
        if ( response.getDays() >= 0 )
        {
            warningLength = 2 + AttributeValue2.getNbBytes( response.getDays() );
        }
        else if ( response.getGraceAuthNsRemaining() >= 0 )
        {
            warningLength = 2 + AttributeValue2.getNbBytes( response.getGraceAuthNsRemaining() );
        }

        if ( warningLength > 0 )
        {
            sequenceLength += 2 + warningLength;
        }

        if ( response.getError() >= 0 )
        {
            sequenceLength += 2 + AttributeValue2.getNbBytes( response.getError() );
        }

        // The total is one tag byte, then the bytes of the length, then the content. Example: a
        // 1-byte days value and a 1-byte error give sequenceLength (2 + 3) + 3 = 8.
        flags = 1 + Tlv.encodedLength( sequenceLength ) + sequenceLength;
        return flags;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        ExtensionValue response = getResponse();

        if ( response == null )
        {
            return buffer;
        }

        try
        {
            buffer.put( DerTag.SEQUENCE.getValue() ).put( Tlv.encodeInt( sequenceLength ) );

            if ( warningLength > 0 )
            {
                // The constructed [0] wrapper comes first; inside it goes [0] for the days or [1]
                // for the grace count.
                buffer.put( ( byte ) 0xA0 ).put( ( byte ) warningLength );

                if ( response.getDays() >= 0 )
                {
                    AttributeValue2.encode( buffer, ( byte ) 0x80, response.getDays() );
                }
                else
                {
                    AttributeValue2.encode( buffer, ( byte ) 0x81, response.getGraceAuthNsRemaining() );
                }
            }

            if ( response.getError() >= 0 )
            {
                // The error uses context tag [1] of the outer sequence, after any warning.
                AttributeValue2.encode( buffer, ( byte ) 0x81, response.getError() );
            }
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer smaller than the length computeLength reported overflows here, and the
            // overflow is rethrown as an EncodeException.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    @Override
    public FieldData decode( byte[] bytes ) throws DecodeException
    {
        if ( ( bytes != null ) && ( bytes.length > 0 ) )
        {
            // Null or empty bytes leave the wrapped control as it was, and this wrapper is still
            // returned.
            new SequenceDecoder().decode( ByteBuffer.wrap( bytes ), new StateMachineController( getOid(), this ) );
        }

        return this;
    }

    @Override
    public ExtensionValue createResponse( boolean create )
    {
        return getInner().createResponse( create );
    }

    @Override
    public boolean isComplete()
    {
        return getInner().isComplete();
    }

    @Override
    public void setResponse( ExtensionValue response )
    {
        getInner().setResponse( response );
    }

    @Override
    public ExtensionValue getResponse()
    {
        return getInner().getResponse();
    }
}
