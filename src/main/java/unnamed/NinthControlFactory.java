package unnamed;

/**
 * Makes the proxied authorization control (RFC 4370); its value, if any, is kept as it is encoded.
 */
public class NinthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "2.16.840.1.113730.3.4.18";

    public NinthControlFactory( Codec codec )
    {
        super( codec );
    }

    @Override
    public String getOid()
    {
        return OID;
    }

    @Override
    public Control<ControlConfig> createDefault()
    {
        return new ControlImpl( connection, new DefaultControlConfig( OID ) );
    }
}
