package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Hands out the codec service the LDAP client uses by default.
 */
public final class IdentityProvider implements Codec
{
    /**
     * The attributes whose values are binary in the standard schemas (RFC 4517, 4523, 2798) and
     * in Active Directory. Any description with the ";binary" option is binary as well.
     */
    public static final Set<String> BINARY_ATTRIBUTES = new HashSet<String>( Arrays.asList(
        "usercertificate", "cacertificate", "crosscertificatepair", "certificaterevocationlist",
        "authorityrevocationlist", "deltarevocationlist", "usersmimecertificate", "userpkcs12",
        "jpegphoto", "photo", "audio", "userpassword", "javaserializeddata", "objectguid", "objectsid",
        "thumbnailphoto" ) );

    private static final IdentityProvider INSTANCE = new IdentityProvider();

    /** The factories of the controls the codec knows, by OID */
    public final Map<String, ControlFactoryInterface<?>> controlFactories = new HashMap<String, ControlFactoryInterface<?>>();

    private IdentityProvider()
    {
        PreBundledFactories.loadControlFactories( controlFactories, this );
    }

    public static Codec getInstance()
    {
        return INSTANCE;
    }

    @Override
    public boolean isBinaryAttribute( String attributeId )
    {
        if ( attributeId == null )
        {
            return false;
        }

        String[] parts = attributeId.toLowerCase( Locale.ROOT ).split( ";" );

        for ( int i = 1; i < parts.length; i++ )
        {
            if ( "binary".equals( parts[i].trim() ) )
            {
                return true;
            }
        }

        return BINARY_ATTRIBUTES.contains( parts[0].trim() );
    }

    @Override
    public CriticalMessage newControl( String oid )
    {
        ControlFactoryInterface<?> factory = controlFactories.get( oid );

        if ( factory == null )
        {
            return new ControlImpl( this, new BasicControl( oid ) );
        }

        return factory.createDefault();
    }
}
