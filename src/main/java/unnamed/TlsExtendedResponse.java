package unnamed;

/**
 * The response to a StartTLS extended request.
 */
public interface TlsExtendedResponse extends CodecBase
{
    String getResponseName();
}
