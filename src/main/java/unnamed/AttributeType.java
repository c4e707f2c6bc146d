package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A distinguished name: the RDNs of an entry from the entry itself up to the root.
 */
public class AttributeType
{
    /** The empty DN, the name of the root */
    public static final AttributeType EMPTY = new AttributeType();

    public final List<Rdn> rdns;
    public final String upName;

    private AttributeType()
    {
        rdns = Collections.emptyList();
        upName = "";
    }

    /**
     * Parses the DN string.
     *
     * @throws DnParseException if the string is not a DN
     */
    public AttributeType( String name ) throws DnParseException
    {
        List<Rdn> parsed = new ArrayList<Rdn>();

        if ( name != null )
        {
            new DnStringParser().parse( name, parsed );
        }

        rdns = Collections.unmodifiableList( parsed );
        upName = name == null ? "" : name;
    }

    /**
     * @return the DN as it was given
     */
    public String getName()
    {
        return upName;
    }

    public List<Rdn> getRdns()
    {
        return rdns;
    }

    public boolean isEmpty()
    {
        return rdns.isEmpty();
    }

    /**
     * @return the number of bytes of the UTF-8 form of the DN, 0 for null
     */
    public static int byteLength( AttributeType dn )
    {
        return dn == null ? 0 : toBytes( dn ).length;
    }

    /**
     * @return the UTF-8 form of the DN, no bytes for null
     */
    public static byte[] toBytes( AttributeType dn )
    {
        return dn == null ? ByteUtils2.EMPTY_BYTES : ByteUtils2.toUtf8Bytes( dn.upName );
    }

    @Override
    public boolean equals( Object o )
    {
        return ( o instanceof AttributeType ) && rdns.equals( ( ( AttributeType ) o ).rdns );
    }

    @Override
    public int hashCode()
    {
        return rdns.hashCode();
    }

    @Override
    public String toString()
    {
        return upName;
    }
}
