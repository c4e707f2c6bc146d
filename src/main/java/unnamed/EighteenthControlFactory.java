package unnamed;

/**
 * Makes the Active Directory change notification control; its value, if any, is kept as it is encoded.
 */
public class EighteenthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.2.840.113556.1.4.528";

    public EighteenthControlFactory( Codec codec )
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
