package unnamed;

/**
 * Escapes an assertion value for the string form of a search filter (RFC 4515 3).
 */
public final class Normalizer
{
    private Normalizer()
    {
    }

    /**
     * @return the value with '*', '(', ')', '\' and NUL written as \2A, \28, \29, \5C and \00
     */
    public static String escape( String value )
    {
        StringBuilder sb = new StringBuilder( value.length() );

        for ( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );

            switch ( c )
            {
                case '*':
                    sb.append( "\\2A" );
                    break;

                case '(':
                    sb.append( "\\28" );
                    break;

                case ')':
                    sb.append( "\\29" );
                    break;

                case '\\':
                    sb.append( "\\5C" );
                    break;

                case '\0':
                    sb.append( "\\00" );
                    break;

                default:
                    sb.append( c );
            }
        }

        return sb.toString();
    }
}
