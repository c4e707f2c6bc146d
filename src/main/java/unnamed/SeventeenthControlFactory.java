package unnamed;

/**
 * Makes the Active Directory permissive modify control; its value, if any, is kept as it is encoded.
 */
public class SeventeenthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.2.840.113556.1.4.1413";

    public SeventeenthControlFactory( Codec codec )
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
