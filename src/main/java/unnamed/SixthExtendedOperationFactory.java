package unnamed;

/**
 * Handles the WhoAmI operation (RFC 4532); its request and response values are kept as they are encoded.
 */
public class SixthExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.4.1.4203.1.11.3";

    public SixthExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
