package unnamed;

import java.nio.ByteBuffer;

/**
 * A search filter in its BER form, as it is decoded from or encoded into a search request.
 */
public abstract class ParameterSet
{
    /** The id of the TLV the filter was decoded from */
    public int tlvId;

    /** The AND, OR or NOT filter this one is inside of */
    public ParameterSet parent;

    protected ParameterSet()
    {
    }

    protected ParameterSet( int tlvId )
    {
        this.tlvId = tlvId;
    }

    public int getTlvId()
    {
        return tlvId;
    }

    public ParameterSet getParent()
    {
        return parent;
    }

    public void setParent( ParameterSet parent )
    {
        this.parent = parent;
    }

    /**
     * @return true for the filters that hold other filters
     */
    public boolean isSet()
    {
        return false;
    }

    /**
     * Puts a filter inside this one.
     *
     * @throws DecodeException if this filter holds no filters, or no more
     */
    public void addFilter( ParameterSet filter ) throws DecodeException
    {
        throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04057 ) );
    }

    /**
     * @return the length of the encoded filter; must be called before {@link #encode(ByteBuffer)}
     */
    public abstract int computeLength();

    public abstract ByteBuffer encode( ByteBuffer buffer ) throws EncodeException;
}
