/*
 * Holds one attribute and the assertion type from FilterComponent, plus an optional value, and
 * prints itself in the filter string syntax; encoders and visitors read it through getAttribute,
 * getValue and visit.
 */
package unnamed;

/**
 * A leaf of a search filter: an attribute with an assertion about it, e.g. (mail=a@b.c),
 * (cn>=m) or (objectClass=*). A presence assertion has no value.
 */
public class AttributeFilter extends FilterComponent
{
    public final String attribute;
    public ValueHolder2<?> value;

    public AttributeFilter( String attribute, AssertionType type )
    {
        super( type );
        this.attribute = attribute;
    }

    public AttributeFilter( String attribute, AssertionType type, ValueHolder2<?> value )
    {
        this( attribute, type );
        this.value = value;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public ValueHolder2<?> getValue()
    {
        return value;
    }

    @Override
    public boolean hasContent()
    {
        return true;
    }

    @Override
    public Object visit( NodeVisitor visitor )
    {
        return visitor.visit( this );
    }

    @Override
    public boolean equals( Object obj )
    {
        // The superclass check runs first; attribute names then compare without case, so (CN=x)
        // equals (cn=x), while values must be equal or both null.
        if ( !( obj instanceof AttributeFilter ) || !super.equals( obj ) )
        {
            return false;
        }

        AttributeFilter other = ( AttributeFilter ) obj;

        return attribute.equalsIgnoreCase( other.attribute ) && java.util.Objects.equals( value, other.value );
    }

    @Override
    public int hashCode()
    {
        // The value stays out of the hash and the name is lowercased under Locale.ROOT, matching
        // the case-insensitive comparison in equals.
        return super.hashCode() * 17 + attribute.toLowerCase( java.util.Locale.ROOT ).hashCode();
    }

    /**
     * The substring subclass writes its own body; this returns what follows it.
     */
    @Override
    public String toString()
    {
        if ( type == AssertionType.SUBSTRING )
        {
            return super.toString();
        }

        StringBuilder sb = new StringBuilder( "(" ).append( attribute );

        switch ( type )
        {
            case PRESENCE:
                // A presence filter has no value to escape: objectClass gives (objectClass=*)
                // followed by whatever the superclass appends.
                return sb.append( "=*" ).append( super.toString() ).append( ')' ).toString();

            case GREATER_OR_EQUAL:
                sb.append( ">=" );
                break;

            case LESS_OR_EQUAL:
                sb.append( "<=" );
                break;

            case APPROXIMATE:
                sb.append( "~=" );
                break;

            default:
                sb.append( '=' );
        }

        return sb.append( FilterComponent.escapeValue( value ) ).append( super.toString() ).append( ')' ).toString();
    }
}
