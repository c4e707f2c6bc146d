package unnamed;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Wraps a message with what its BER encoding needs: the codec, the lengths worked out by
 * {@link #computeLength()} and the {@link #encode(ByteBuffer)} that writes the protocolOp.
 * Every {@link Settings} call goes to the wrapped message.
 */
public abstract class Record<M extends Settings> implements Settings
{
    public final Codec codec;
    public final M delegate;

    /** The length of the controls sequence content */
    public int controlsLength;

    /** The length of the LDAPMessage sequence content */
    public int recordLength;

    protected Record( Codec codec, M delegate )
    {
        this.codec = codec;
        this.delegate = delegate;
    }

    /**
     * @return the decorator that encodes the message: the message itself when it is one, else one
     * made for its operation
     * @throws IllegalArgumentException for an operation the client never sends
     */
    public static Record<?> create( Codec codec, Settings message )
    {
        if ( message instanceof Record )
        {
            return ( Record<?> ) message;
        }

        switch ( message.getType() )
        {
            case BIND_REQUEST:
                return new BindRequestDecorator( codec, ( AuthBuilder ) message );

            case SEARCH_REQUEST:
                return new AttributeValue( codec, ( SearchOptions ) message );

            case UNBIND_REQUEST:
                return new DelegatingContinuation( codec, ( Delegate ) message );

            case ABANDON_REQUEST:
                final SimpleRequest request = ( SimpleRequest ) message;

                // AbandonRequest ::= [APPLICATION 16] MessageID
                return new Record<SimpleRequest>( codec, request )
                {
                    byte[] content = AttributeValue2.getBytes( request.getAbandonedId() );

                    @Override
                    public int computeLength()
                    {
                        return 2 + content.length;
                    }

                    @Override
                    public ByteBuffer encode( ByteBuffer buffer )
                    {
                        return buffer.put( ( byte ) ( 0x40 | request.getType().getTagNumber() ) ).put( ( byte ) content.length ).put( content );
                    }
                };

            default:
                throw new IllegalArgumentException( "No encoder for " + message.getType() );
        }
    }

    public M getDelegate()
    {
        return delegate;
    }

    public Codec getCodec()
    {
        return codec;
    }

    /**
     * @return the length of the encoded protocolOp, tag and length included; must be called
     * before {@link #encode(ByteBuffer)}, which reuses what it works out
     */
    public abstract int computeLength();

    /**
     * Writes the protocolOp.
     */
    public abstract ByteBuffer encode( ByteBuffer buffer ) throws EncodeException;

    public Map<String, CriticalMessage> getControls()
    {
        return delegate.getProperties();
    }

    public int getControlsLength()
    {
        return controlsLength;
    }

    public void setControlsLength( int controlsLength )
    {
        this.controlsLength = controlsLength;
    }

    public int getRecordLength()
    {
        return recordLength;
    }

    public void setRecordLength( int recordLength )
    {
        this.recordLength = recordLength;
    }

    @Override
    public Settings withFlags( int messageId )
    {
        delegate.withFlags( messageId );
        return this;
    }

    @Override
    public Settings withProperty( CriticalMessage control )
    {
        delegate.withProperty( control );
        return this;
    }

    @Override
    public ChronologyType getType()
    {
        return delegate.getType();
    }

    @Override
    public int getFlags()
    {
        return delegate.getFlags();
    }

    @Override
    public Map<String, CriticalMessage> getProperties()
    {
        return delegate.getProperties();
    }

    @Override
    public boolean equals( Object o )
    {
        return delegate.equals( o instanceof Record ? ( ( Record<?> ) o ).delegate : o );
    }

    @Override
    public int hashCode()
    {
        return delegate.hashCode();
    }

    @Override
    public String toString()
    {
        return delegate.toString();
    }
}
