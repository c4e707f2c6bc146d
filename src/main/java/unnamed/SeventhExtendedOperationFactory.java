package unnamed;

/**
 * Handles the cancel operation (RFC 3909); its request and response values are kept as they are encoded.
 */
public class SeventhExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.1.8";

    public SeventhExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
