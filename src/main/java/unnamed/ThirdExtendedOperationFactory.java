package unnamed;

/**
 * Handles the graceful shutdown operation; its request and response values are kept as they are encoded.
 */
public class ThirdExtendedOperationFactory implements CodecProvider
{
    public static final String OID = "1.3.6.1.4.1.18060.0.1.3";

    public final Codec codec;

    public ThirdExtendedOperationFactory( Codec codec )
    {
        this.codec = codec;
    }

    @Override
    public String getOid()
    {
        return OID;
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
        request.withValue( OID );
        request.setRequestValue( value );
        return request;
    }

    @Override
    public DecodableNode readDecodable( byte[] value )
    {
        ExtendedResponseBase response = new ExtendedResponseBase( OID );
        response.setResponseValue( value );
        return response;
    }
}
