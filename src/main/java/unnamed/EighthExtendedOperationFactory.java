package unnamed;

/**
 * Handles the end transaction operation (RFC 5805); its request and response values are kept as they are encoded.
 */
public class EighthExtendedOperationFactory extends OpaqueExtendedOperationFactory
{
    public static final String OID = "1.3.6.1.1.21.3";

    public EighthExtendedOperationFactory( Codec codec )
    {
        super( codec, OID );
    }
}
