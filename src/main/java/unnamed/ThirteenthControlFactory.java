package unnamed;

/**
 * Makes the Active Directory show deleted control; its value, if any, is kept as it is encoded.
 */
public class ThirteenthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.2.840.113556.1.4.417";

    public ThirteenthControlFactory( Codec codec )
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
