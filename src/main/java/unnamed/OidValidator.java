package unnamed;

import java.util.regex.Pattern;

/**
 * Checks the dotted form of an object identifier.
 */
public final class OidValidator
{
    private static final Pattern NUMERIC_OID = Pattern.compile( "[0-2](\\.(0|[1-9][0-9]*))+" );

    private OidValidator()
    {
    }

    /**
     * @return true for a numeric OID such as "1.2.840.113556.1.4.319"
     */
    public static boolean isValid( String oid )
    {
        return ( oid != null ) && NUMERIC_OID.matcher( oid ).matches();
    }
}
