/*
 * Wraps a search request as a BER encoder and also holds the state a filter decoder builds up.
 * Encoding is two calls in order: computeLength fills baseBytes, filterBytes, attributesLength and
 * searchLength, and encode then writes from those fields, so encode on a fresh instance has none
 * of them. While decoding, addFilter grows a filter tree under topFilter with currentFilter as the
 * insertion point, and save climbs back out of set filters whose TLVs are done. The setters and
 * getters forward to the wrapped request.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Encodes a search request, and gathers the filter of one being decoded:
 * <pre>
 * SearchRequest ::= [APPLICATION 3] SEQUENCE {
 *     baseObject LDAPDN, scope ENUMERATED, derefAliases ENUMERATED, sizeLimit INTEGER,
 *     timeLimit INTEGER, typesOnly BOOLEAN, filter Filter, attributes AttributeSelection }
 * </pre>
 */
public class AttributeValue extends ForwardingProvider<SearchOptions> implements SearchOptions
{
    public byte[] baseBytes;
    public byte[] filterBytes;
    public int attributesLength;
    public int searchLength;

    /** The filter being decoded that the next filter goes into */
    public ParameterSet currentFilter;

    /** The outermost filter decoded */
    public ParameterSet topFilter;

    /** The filter whose value the next TLV holds */
    public ParameterSet orderFilter;

    public AttributeValue( Codec codec, SearchOptions request )
    {
        super( codec, request );
    }

    @Override
    public int computeLength()
    {
        SearchOptions request = getDelegate();
        baseBytes = AttributeType.toBytes( request.getAttributeType() );
        // With no filter the request is encoded as matching every entry, (objectClass=*).
        filterBytes = request.getFilter() == null ? encodeFilter( new AttributeFilter( "objectClass", AssertionType.PRESENCE ) )
            : encodeFilter( request.getFilter() );

        attributesLength = 0;

        for ( String attribute : request.getAttributes() )
        {
            int length = ByteUtils2.toUtf8Bytes( attribute ).length;
            // Each attribute counts as its OCTET STRING TLV: for cn that is 1 +
            // Tlv.encodedLength(2) + 2.
            attributesLength += 1 + Tlv.encodedLength( length ) + length;
        }

        // scope, derefAliases and typesOnly are counted as three bytes each (tag, length, one
        // value byte); the two integers as tag and length plus their value bytes; the filter bytes
        // already include their own tag and length.
        searchLength = 1 + Tlv.encodedLength( baseBytes.length ) + baseBytes.length
            + 3 // scope
            + 3 // derefAliases
            + 2 + AttributeValue2.getNbBytes( sizeLimit( request ) )
            + 2 + AttributeValue2.getNbBytes( request.getDepth() )
            + 3 // typesOnly
            + filterBytes.length
            + 1 + Tlv.encodedLength( attributesLength ) + attributesLength;

        // The outer tag byte and its length wrap the whole body.
        return 1 + Tlv.encodedLength( searchLength ) + searchLength;
    }

    private static int sizeLimit( SearchOptions request )
    {
        // Clamps the long size limit into an int, so 5000000000 is sent as 2147483647.
        return ( int ) Math.min( request.getSizeLimit(), Integer.MAX_VALUE );
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        SearchOptions request = getDelegate();

        try
        {
            // 0x63 is the BER tag of the [APPLICATION 3] constructed search request; the written
            // length is the searchLength that computeLength stored, so the request must not change
            // between the two calls.
            buffer.put( ( byte ) 0x63 ).put( Tlv.encodeInt( searchLength ) );
            AttributeValue2.encode( buffer, baseBytes );
            AttributeValue2.encode( buffer, DerTag.ENUMERATED.getValue(), request.getScope().getScope() );
            AttributeValue2.encode( buffer, DerTag.ENUMERATED.getValue(), request.getDerefMode().getValue() );
            AttributeValue2.encode( buffer, sizeLimit( request ) );
            // The getDepth value goes into the timeLimit field.
            AttributeValue2.encode( buffer, request.getDepth() );
            AttributeValue2.encode( buffer, request.isTypesOnly() );
            buffer.put( filterBytes );
            buffer.put( DerTag.SEQUENCE.getValue() ).put( Tlv.encodeInt( attributesLength ) );

            for ( String attribute : request.getAttributes() )
            {
                AttributeValue2.encode( buffer, attribute );
            }
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer smaller than computeLength's total overflows; that surfaces as an
            // EncodeException, with part of the request possibly already written.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    /**
     * @return the BER Filter (RFC 4511 4.5.1) of the filter tree
     */
    public static byte[] encodeFilter( Traversable node )
    {
        // Recurses over the tree: a branch concatenates its children's encodings and wraps them in
        // its own tag, and every other node is taken as an AttributeFilter.
        FilterComponent filter = ( FilterComponent ) node;
        byte tag = filter.type.getTag();

        if ( filter instanceof BranchFilter )
        {
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            for ( Traversable child : ( ( BranchFilter ) filter ).getChildren() )
            {
                content.writeBytes( encodeFilter( child ) );
            }

            return tlv( tag, content.toByteArray() );
        }

        AttributeFilter leaf = ( AttributeFilter ) filter;
        byte[] attribute = ByteUtils2.toUtf8Bytes( leaf.getAttribute() );

        // A presence filter is primitive: its content is the bare attribute name, with no inner
        // OCTET STRING.
        if ( leaf.type == AssertionType.PRESENCE )
        {
            return tlv( tag, attribute );
        }

        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // Other leaves start with the attribute as an OCTET STRING, e.g. (cn=m) becomes the
        // filter's tag and length around an OCTET STRING of cn and one of m.
        content.writeBytes( tlv( DerTag.OCTET_STRING.getValue(), attribute ) );

        if ( leaf instanceof SubstringFilter )
        {
            SubstringFilter substring = ( SubstringFilter ) leaf;
            // Substring parts are written in the order initial, each any, final under context tags
            // [0], [1] and [2] (0x80, 0x81, 0x82), and the whole list is wrapped in a SEQUENCE; an
            // absent initial or final is simply left out.
            ByteArrayOutputStream parts = new ByteArrayOutputStream();

            if ( substring.getInitial() != null )
            {
                parts.writeBytes( tlv( ( byte ) 0x80, ByteUtils2.toUtf8Bytes( substring.getInitial() ) ) );
            }

            for ( String any : substring.getAny() )
            {
                parts.writeBytes( tlv( ( byte ) 0x81, ByteUtils2.toUtf8Bytes( any ) ) );
            }

            if ( substring.getFinal() != null )
            {
                parts.writeBytes( tlv( ( byte ) 0x82, ByteUtils2.toUtf8Bytes( substring.getFinal() ) ) );
            }

            content.writeBytes( tlv( DerTag.SEQUENCE.getValue(), parts.toByteArray() ) );
        }
        else
        {
            content.writeBytes( tlv( DerTag.OCTET_STRING.getValue(), leaf.getValue().getBytes() ) );
        }

        return tlv( tag, content.toByteArray() );
    }

    private static byte[] tlv( byte tag, byte[] content )
    {
        // Lays out one TLV: the tag byte, the length bytes from Tlv.encodeInt, then the content,
        // all in a single array sized to fit.
        byte[] length = Tlv.encodeInt( content.length );
        byte[] bytes = new byte[1 + length.length + content.length];
        bytes[0] = tag;
        System.arraycopy( length, 0, bytes, 1, length.length );
        System.arraycopy( content, 0, bytes, 1 + length.length, content.length );
        return bytes;
    }

    /**
     * Puts a decoded filter into the filter being decoded, or makes it the outermost one.
     */
    public void addFilter( ParameterSet filter ) throws DecodeException
    {
        // The first filter decoded has no enclosing one and becomes the top of the tree.
        if ( currentFilter == null )
        {
            topFilter = filter;
        }
        else
        {
            currentFilter.addFilter( filter );
        }

        // The parent link is what save later follows to climb out; the top filter's parent is
        // null.
        filter.setParent( currentFilter );

        // Only a set filter can hold children, so only it becomes the insertion point; a leaf
        // leaves currentFilter where it was.
        if ( filter.isSet() )
        {
            currentFilter = filter;
        }
    }

    public ParameterSet getTopFilter()
    {
        return topFilter;
    }

    public void setOrderFilter( ParameterSet filter )
    {
        orderFilter = filter;
    }

    public ParameterSet getOrderFilter()
    {
        return orderFilter;
    }

    /**
     * Called once the value of the current filter is stored: goes back up past the set filters
     * whose TLV the container has finished.
     */
    public void save( ModifyRequest<?> container )
    {
        // The current TLV holds the value and its parent is the stored filter's own TLV,
        // so the set filters start one level higher
        Tlv parent = container.getCurrentTlv().getParent().getParent();

        // Each enclosing TLV with nothing left to read closes one set filter; climbing stops at
        // the first one still open, or when either chain runs out.
        while ( ( currentFilter != null ) && ( parent != null ) && ( parent.getLength() == 0 ) )
        {
            currentFilter = currentFilter.getParent();
            parent = parent.getParent();
        }
    }

    @Override
    public SearchOptions setAttributes( String... attributes )
    {
        // Setters forward to the wrapped request but return this wrapper, so chained calls keep
        // going through the encoder.
        getDelegate().setAttributes( attributes );
        return this;
    }

    @Override
    public SearchOptions setAttributeType( AttributeType base )
    {
        getDelegate().setAttributeType( base );
        return this;
    }

    @Override
    public SearchOptions setDepth( int timeLimit )
    {
        getDelegate().setDepth( timeLimit );
        return this;
    }

    @Override
    public SearchOptions setDerefMode( DerefMode mode )
    {
        getDelegate().setDerefMode( mode );
        return this;
    }

    @Override
    public SearchOptions setFilter( Traversable filter )
    {
        getDelegate().setFilter( filter );
        return this;
    }

    @Override
    public SearchOptions setFilterString( String filter ) throws QueryException
    {
        getDelegate().setFilterString( filter );
        return this;
    }

    @Override
    public SearchOptions setFlags( int messageId )
    {
        getDelegate().setFlags( messageId );
        return this;
    }

    @Override
    public SearchOptions setScope( RequestParams scope )
    {
        getDelegate().setScope( scope );
        return this;
    }

    @Override
    public SearchOptions setSizeLimit( long sizeLimit )
    {
        getDelegate().setSizeLimit( sizeLimit );
        return this;
    }

    @Override
    public SearchOptions setTypesOnly( boolean typesOnly )
    {
        getDelegate().setTypesOnly( typesOnly );
        return this;
    }

    @Override
    public SearchOptions addControl( CriticalMessage control )
    {
        getDelegate().addControl( control );
        return this;
    }

    @Override
    public List<String> getAttributes()
    {
        return getDelegate().getAttributes();
    }

    @Override
    public AttributeType getAttributeType()
    {
        return getDelegate().getAttributeType();
    }

    @Override
    public int getDepth()
    {
        return getDelegate().getDepth();
    }

    @Override
    public DerefMode getDerefMode()
    {
        return getDelegate().getDerefMode();
    }

    @Override
    public boolean isFollowReferrals()
    {
        return getDelegate().isFollowReferrals();
    }

    @Override
    public Traversable getFilter()
    {
        return getDelegate().getFilter();
    }

    @Override
    public long getSizeLimit()
    {
        return getDelegate().getSizeLimit();
    }

    @Override
    public RequestParams getScope()
    {
        return getDelegate().getScope();
    }

    @Override
    public boolean isTypesOnly()
    {
        return getDelegate().isTypesOnly();
    }

    @Override
    public void abandon()
    {
        getDelegate().abandon();
    }

    @Override
    public boolean isAbandoned()
    {
        return getDelegate().isAbandoned();
    }
}
