/*
 * Wraps a Step and encodes its values as a virtual list view request. computeLength works out the
 * inner lengths and the total, and encode writes the bytes using those stored lengths, so
 * computeLength must run first on the current values. The target is the assertion value when one
 * is set, otherwise the offset and content count. decode hands the bytes to a sequence decoder
 * with this object as listener.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes the value of a virtual list view request control:
 * <pre>
 * VirtualListViewRequest ::= SEQUENCE { beforeCount INTEGER, afterCount INTEGER,
 *     target CHOICE { byOffset [0] SEQUENCE { offset INTEGER, contentCount INTEGER },
 *     greaterThanOrEqual [1] AssertionValue }, contextID OCTET STRING OPTIONAL }
 * </pre>
 */
public class CodecStep extends ExtensionWrapper<Step> implements Step
{
    /**
     * Set by computeLength and read by encode; both lengths are out of date if the step changes
     * between the two calls.
     */
    public int sequenceLength;
    public int targetLength;

    public CodecStep( Codec codec, Step step )
    {
        super( codec, step );
    }

    @Override
    public int computeLength()
    {
        // A non-null assertion value wins even when offset and content count are set.
        if ( getAssertionValue() != null )
        {
            targetLength = getAssertionValue().length;
        }
        else
        {
            // Each INTEGER counts one tag byte and one length byte plus its value bytes; for
            // example, with offset and content count taking one value byte each, targetLength is 2
            // + 1 + 2 + 1 = 6.
            targetLength = 2 + AttributeValue2.getNbBytes( getOffset() ) + 2 + AttributeValue2.getNbBytes( getContentCount() );
        }

        // The target adds its tag byte, its length bytes and its content to the two counts.
        sequenceLength = 2 + AttributeValue2.getNbBytes( getBeforeCount() ) + 2 + AttributeValue2.getNbBytes( getAfterCount() )
            + 1 + Tlv.encodedLength( targetLength ) + targetLength;

        if ( getContextId() != null )
        {
            sequenceLength += 1 + Tlv.encodedLength( getContextId().length ) + getContextId().length;
        }

        // The total, including the outer SEQUENCE tag and length, is kept in flags and returned.
        flags = 1 + Tlv.encodedLength( sequenceLength ) + sequenceLength;
        return flags;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            buffer.put( DerTag.SEQUENCE.getValue() ).put( Tlv.encodeInt( sequenceLength ) );
            AttributeValue2.encode( buffer, getBeforeCount() );
            AttributeValue2.encode( buffer, getAfterCount() );

            // 0x81 is the context-specific primitive tag [1] of greaterThanOrEqual and 0xA0 the
            // constructed tag [0] of byOffset; fields are written in the order the SEQUENCE
            // defines.
            if ( getAssertionValue() != null )
            {
                buffer.put( ( byte ) 0x81 ).put( Tlv.encodeInt( targetLength ) ).put( getAssertionValue() );
            }
            else
            {
                buffer.put( ( byte ) 0xA0 ).put( Tlv.encodeInt( targetLength ) );
                AttributeValue2.encode( buffer, getOffset() );
                AttributeValue2.encode( buffer, getContentCount() );
            }

            if ( getContextId() != null )
            {
                AttributeValue2.encode( buffer, getContextId() );
            }
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer too small for the encoded length ends as an EncodeException; bytes already
            // put stay in the buffer.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    @Override
    public FieldData decode( byte[] bytes ) throws DecodeException
    {
        StateHolder container = new StateHolder( getOid() );
        container.setListener( this );
        new SequenceDecoder().decode( ByteBuffer.wrap( bytes ), container );
        return this;
    }

    /**
     * Every value accessor forwards to the wrapped step, so this wrapper keeps no values of its
     * own besides the two lengths.
     */
    @Override
    public int getBeforeCount()
    {
        return getInner().getBeforeCount();
    }

    @Override
    public void setBeforeCount( int beforeCount )
    {
        getInner().setBeforeCount( beforeCount );
    }

    @Override
    public int getAfterCount()
    {
        return getInner().getAfterCount();
    }

    @Override
    public void setAfterCount( int afterCount )
    {
        getInner().setAfterCount( afterCount );
    }

    @Override
    public int getOffset()
    {
        return getInner().getOffset();
    }

    @Override
    public void setOffset( int offset )
    {
        getInner().setOffset( offset );
    }

    @Override
    public int getContentCount()
    {
        return getInner().getContentCount();
    }

    @Override
    public void setContentCount( int contentCount )
    {
        getInner().setContentCount( contentCount );
    }

    @Override
    public byte[] getAssertionValue()
    {
        return getInner().getAssertionValue();
    }

    @Override
    public void setAssertionValue( byte[] assertionValue )
    {
        getInner().setAssertionValue( assertionValue );
    }

    @Override
    public byte[] getContextId()
    {
        return getInner().getContextId();
    }

    @Override
    public void setContextId( byte[] contextId )
    {
        getInner().setContextId( contextId );
    }
}
