package unnamed;

/**
 * Makes the sync done control (RFC 4533); its value, if any, is kept as it is encoded.
 */
public class SixteenthControlFactory extends DirectoryControlFactory
{
    public static final String OID = "1.3.6.1.4.1.4203.1.9.1.3";

    public SixteenthControlFactory( Codec codec )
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
