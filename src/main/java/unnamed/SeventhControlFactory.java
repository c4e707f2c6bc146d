package unnamed;

/**
 * Makes the paged results control (RFC 2696); its value, if any, is kept as it is encoded.
 */
public class SeventhControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.2.840.113556.1.4.319";

    public SeventhControlFactory( Codec codec )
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
