package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A relative distinguished name: one or more attribute type and value pairs joined by '+'.
 */
public class Rdn
{
    public final List<String> types = new ArrayList<String>();
    public final List<String> values = new ArrayList<String>();

    public Rdn()
    {
    }

    public Rdn( String type, String value )
    {
        add( type, value );
    }

    public void add( String type, String value )
    {
        types.add( type );
        values.add( value );
    }

    public String getType()
    {
        return types.isEmpty() ? null : types.get( 0 );
    }

    public String getValue()
    {
        return values.isEmpty() ? null : values.get( 0 );
    }

    /**
     * @return the RDN as a string, with the special characters of its values escaped
     */
    public String getName()
    {
        StringBuilder sb = new StringBuilder();

        for ( int i = 0; i < types.size(); i++ )
        {
            if ( i > 0 )
            {
                sb.append( '+' );
            }

            sb.append( types.get( i ) ).append( '=' ).append( escape( values.get( i ) ) );
        }

        return sb.toString();
    }

    /**
     * Escapes a value for its place in a DN string (RFC 4514 2.4). A #hex value stays as it is.
     */
    public static String escape( String value )
    {
        if ( ( value == null ) || value.isEmpty() || ( value.charAt( 0 ) == '#' && value.length() > 1 && value.length() % 2 == 1
            && value.substring( 1 ).matches( "[0-9A-Fa-f]+" ) ) )
        {
            return value;
        }

        StringBuilder sb = new StringBuilder();

        for ( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );

            if ( ( ",+\"\\<>;=".indexOf( c ) >= 0 ) || ( ( c == '#' ) && ( i == 0 ) )
                || ( ( c == ' ' ) && ( ( i == 0 ) || ( i == value.length() - 1 ) ) ) )
            {
                sb.append( '\\' );
            }

            sb.append( c );
        }

        return sb.toString();
    }

    /**
     * @return the RDN with lower-cased types and values, for comparison
     */
    public String getNormName()
    {
        return getName().toLowerCase( Locale.ROOT );
    }

    @Override
    public boolean equals( Object o )
    {
        return ( o instanceof Rdn ) && getNormName().equals( ( ( Rdn ) o ).getNormName() );
    }

    @Override
    public int hashCode()
    {
        return getNormName().hashCode();
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
