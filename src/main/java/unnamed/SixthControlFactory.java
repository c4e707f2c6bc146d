package unnamed;

/**
 * Makes the EntryChange control (RFC draft of persistent search); its value, if any, is kept as it is encoded.
 */
public class SixthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "2.16.840.1.113730.3.4.7";

    public SixthControlFactory( Codec codec )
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
