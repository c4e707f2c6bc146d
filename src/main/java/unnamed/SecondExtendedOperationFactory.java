package unnamed;

/**
 * Handles the StartTLS operation (RFC 4511 4.14); its request and response values are kept as they are encoded.
 */
public class SecondExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.4.1.1466.20037";

    public SecondExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
