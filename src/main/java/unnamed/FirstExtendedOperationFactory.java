package unnamed;

/**
 * Handles the password modify operation (RFC 3062); its request and response values are kept as they are encoded.
 */
public class FirstExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.4.1.4203.1.11.1";

    public FirstExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
