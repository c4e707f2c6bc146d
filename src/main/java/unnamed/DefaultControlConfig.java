package unnamed;

/**
 * A control without a value: ManageDsaIT (RFC 3296) by default, or the one of the given OID.
 */
public class DefaultControlConfig extends BasicControl
{
    public static final String MANAGE_DSA_IT = "2.16.840.1.113730.3.4.2";

    public DefaultControlConfig()
    {
        super( MANAGE_DSA_IT );
    }

    public DefaultControlConfig( String oid )
    {
        super( oid );
    }
}
