package unnamed;

/**
 * Makes the sort response control (RFC 2891); its value, if any, is kept as it is encoded.
 */
public class EleventhControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.2.840.113556.1.4.474";

    public EleventhControlFactory( Codec codec )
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
