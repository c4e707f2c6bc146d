package unnamed;

/**
 * Handles the graceful disconnect notice; its request and response values are kept as they are encoded.
 */
public class FourthExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.4.1.18060.0.1.5";

    public FourthExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
