/*
 * Models a delete request whose only own state is the target entry name, with the message type
 * fixed to DEL_REQUEST at construction. The fluent setters return the request typed as
 * NamedElement so calls can be chained. equals, hashCode and toString each combine the entry with
 * the state kept by the superclass.
 */
package unnamed;

/**
 * The implementation of the DeleteRequest.
 *
 */
public class DeleteRequest extends AbstractMessage
    implements NamedElement
{
    /** The entry */
    public AttributeType entry;


    /** Create a new DEL-REQUEST
     */
    public DeleteRequest()
    {
        super( -1, ChronologyType.DEL_REQUEST );
    }


    /**
     * Stores the name.
     * @param id the name for the DeleteRequest
     * @return the modified DeleteRequest itself
     */
    public NamedElement withName( AttributeType id )
    {
        this.entry = id;
        return this;
    }


    /**
     * {@inheritDoc}
     */
    public boolean equals( Object object )
    {
        if ( this == object )
        {
            return true;
        }

        if ( !super.equals( object ) )
        {
            return false;
        }

        NamedElement other = ( NamedElement ) object;

        // Names match when both are null, or both are non-null and equal; a null on only one side
        // fails.
        if ( ( entry != null ) && ( other.getName() == null ) )
        {
            return false;
        }

        if ( ( entry == null ) && ( other.getName() != null ) )
        {
            return false;
        }

        if ( ( entry != null ) && ( other.getName() != null ) )
        {
            if ( !entry.equals( other.getName() ) )
            {
                return false;
            }
        }

        return true;
    }


    /**
     * Get the entry
     */
    public AttributeType getName()
    {
        return entry;
    }


    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        // Starts at 37, folds in the entry only when present, then the superclass hash; with no
        // entry the result is 37 * 17 + super.hashCode().
        int h = 37;

        if ( entry != null )
        {
            h = h * 17 + entry.hashCode();
        }

        h = h * 17 + super.hashCode();

        return h;
    }


    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append( "    Del request\n" );
        sb.append( "        Entry : '" ).append( entry ).append( "'\n" );

        sb.append( super.toString() );

        // The superclass appends the request's controls to the text built so far.
        return super.appendControls( sb.toString() );
    }


    /**
     * {@inheritDoc}
     */
    public NamedElement withProperty( CriticalMessage message )
    {
        return ( NamedElement ) super.withProperty( message );
    }


    /**
     * {@inheritDoc}
     */
    public NamedElement withFlags( int flags )
    {
        super.withFlags( flags );
        return this;
    }
}
