package unnamed;

/**
 * Makes the subentries control (RFC 3672); its value, if any, is kept as it is encoded.
 */
public class TwelfthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.3.6.1.4.1.4203.1.10.1";

    public TwelfthControlFactory( Codec codec )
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
