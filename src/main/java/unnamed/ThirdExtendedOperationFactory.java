package unnamed;

/**
 * Handles the graceful shutdown operation; its request and response values are kept as they are encoded.
 */
public class ThirdExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.4.1.18060.0.1.3";

    public ThirdExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
