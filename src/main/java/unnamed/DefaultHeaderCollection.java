/*
 * Keeps an entry's DN and its attributes in an insertion-ordered map keyed by a trimmed,
 * lower-cased form of each attribute's id, so lookups and replacements ignore case and surrounding
 * spaces. getAll is the one path that adds attributes, and clone and readExternal both go through
 * it, so every stored key is normalized the same way. Serialization writes the DN name, then the
 * attribute count, then each attribute, and readExternal reads them back in that order.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An entry: its DN and its attributes, looked up by description without regard to case.
 */
public class DefaultHeaderCollection implements HeaderCollection
{
    private static final long serialVersionUID = 2L;

    public AttributeType dn = AttributeType.EMPTY;
    public Map<String, Dataset> attributes = new LinkedHashMap<String, Dataset>();

    public DefaultHeaderCollection()
    {
    }

    public DefaultHeaderCollection( AttributeType dn )
    {
        this.dn = dn;
    }

    /**
     * A null id maps to the empty key, so get(null) looks up an attribute whose id trims to empty
     * rather than throwing; Locale.ROOT keeps lower-casing independent of the default locale.
     */
    private static String key( String id )
    {
        return id == null ? "" : id.trim().toLowerCase( Locale.ROOT );
    }

    /**
     * @return the attribute of that description, null when the entry has none
     */
    @Override
    public Dataset get( String id )
    {
        return attributes.get( key( id ) );
    }

    /**
     * Puts the attributes into the entry, each one replacing the attribute of the same description.
     *
     * @return the attributes that were replaced
     */
    @Override
    public List<Dataset> getAll( Dataset... added )
    {
        List<Dataset> replaced = new ArrayList<Dataset>();

        for ( Dataset attribute : added )
        {
            // Keys are normalized, so an added "CN " replaces a stored "cn", and a replaced key
            // keeps its first position in the LinkedHashMap. If added holds two attributes of the
            // same description, the first one ends up in the returned list.
            Dataset old = attributes.put( key( attribute.getId() ), attribute );

            if ( old != null )
            {
                replaced.add( old );
            }
        }

        return replaced;
    }

    @Override
    public Iterator<Dataset> iterator()
    {
        return attributes.values().iterator();
    }

    /**
     * @return the DN of the entry
     */
    @Override
    public AttributeType getHeaderSet()
    {
        return dn;
    }

    /**
     * Sets the DN of the entry.
     */
    @Override
    public void addHeader( AttributeType dn )
    {
        this.dn = dn;
    }

    @Override
    public int size()
    {
        return attributes.size();
    }

    @Override
    public DefaultHeaderCollection clone()
    {
        // The copy shares the same dn object but holds clones of the attributes.
        DefaultHeaderCollection copy = new DefaultHeaderCollection( dn );

        for ( Dataset attribute : attributes.values() )
        {
            copy.getAll( attribute.clone() );
        }

        return copy;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( !( o instanceof DefaultHeaderCollection ) )
        {
            return false;
        }

        DefaultHeaderCollection other = ( DefaultHeaderCollection ) o;

        return dn.equals( other.dn ) && attributes.equals( other.attributes );
    }

    @Override
    public int hashCode()
    {
        return dn.hashCode() * 17 + attributes.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "Entry\n    dn: " ).append( dn ).append( '\n' );

        for ( Dataset attribute : attributes.values() )
        {
            sb.append( attribute.toString( "    " ) );
        }

        return sb.toString();
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        // readExternal turns an empty name back into AttributeType.EMPTY and parses any other one,
        // so the two methods must keep this field order.
        out.writeUTF( dn.getName() );
        out.writeInt( attributes.size() );

        for ( Dataset attribute : attributes.values() )
        {
            attribute.writeExternal( out );
        }

        out.flush();
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        String name = in.readUTF();

        try
        {
            dn = name.isEmpty() ? AttributeType.EMPTY : new AttributeType( name );
        }
        catch ( DnParseException e )
        {
            throw new IOException( e.getMessage(), e );
        }

        // Each attribute is read into a new ModificationAttribute and stored through getAll, which
        // merges into the attributes already held rather than clearing them first.
        int count = in.readInt();

        for ( int i = 0; i < count; i++ )
        {
            Dataset attribute = new ModificationAttribute();
            attribute.readExternal( in );
            getAll( attribute );
        }
    }
}
