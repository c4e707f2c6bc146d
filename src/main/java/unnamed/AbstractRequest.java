package unnamed;

/**
 * An extended request: the OID naming the operation and its encoded value, if any.
 */
public class AbstractRequest extends AbstractMessage implements ChainableProperty
{
    public String requestName;
    public byte[] requestValue;

    public AbstractRequest()
    {
        super( -1, ChronologyType.EXTENDED_REQUEST );
    }

    /**
     * @return the OID of the operation
     */
    @Override
    public String getValue()
    {
        return requestName;
    }

    /**
     * Sets the OID of the operation.
     */
    @Override
    public ChainableProperty withValue( String requestName )
    {
        this.requestName = requestName;
        return this;
    }

    /**
     * Sets the message id.
     */
    @Override
    public ChainableProperty withIndex( int messageId )
    {
        withFlags( messageId );
        return this;
    }

    public byte[] getRequestValue()
    {
        return requestValue;
    }

    public void setRequestValue( byte[] requestValue )
    {
        this.requestValue = requestValue;
    }

    @Override
    public String toString()
    {
        return appendControls( "    Extended request\n        Request name : '" + requestName + "'\n        Request value : '"
            + ByteUtils2.dumpBytes( requestValue ) + "'\n" );
    }
}
