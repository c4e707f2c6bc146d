package unnamed;

/**
 * Handles an extended operation whose request and response values are kept as they are encoded; the
 * subclasses name the operation by its OID.
 */
public class OpaqueExtendedOperationFactory implements CodecProvider
{
    public final Codec codec;

    public final String oid;

    public OpaqueExtendedOperationFactory( Codec codec, String oid )
    {
        this.codec = codec;
        this.oid = oid;
    }

    @Override
    public String getOid()
    {
        return oid;
    }

    @Override
    public ChainableProperty asEncodable( ChainableProperty request )
    {
        return request;
    }

    @Override
    public DecodableNode asDecodable( DecodableNode response )
    {
        return response;
    }

    @Override
    public ChainableProperty readEncodable( byte[] value )
    {
        AbstractRequest request = new AbstractRequest();
        request.withValue( oid );
        request.setRequestValue( value );
        return request;
    }

    @Override
    public DecodableNode readDecodable( byte[] value )
    {
        ExtendedResponseBase response = new ExtendedResponseBase( oid );
        response.setResponseValue( value );
        return response;
    }
}
