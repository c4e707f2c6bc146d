package unnamed;

/**
 * Handles the stored procedure operation; its request and response values are kept as they are encoded.
 */
public class FifthExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.4.1.18060.0.1.6";

    public FifthExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
