package unnamed;

/**
 * Makes the Cascade control; its value, if any, is kept as it is encoded.
 */
public class FifthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.3.6.1.4.1.18060.0.0.1";

    public FifthControlFactory( Codec codec )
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
