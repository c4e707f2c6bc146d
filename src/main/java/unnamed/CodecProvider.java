package unnamed;

/**
 * Handles the requests and responses of one extended operation: wraps them in what encodes
 * their values, and reads them back from their encoded values.
 */
public interface CodecProvider
{
    String getOid();

    ChainableProperty asEncodable( ChainableProperty request );

    DecodableNode asDecodable( DecodableNode response );

    /**
     * @return the request held in the encoded request value
     */
    ChainableProperty readEncodable( byte[] value ) throws DecodeException;

    /**
     * @return the response held in the encoded response value
     */
    DecodableNode readDecodable( byte[] value ) throws DecodeException;
}
