/*
 * Holds one directory search request and the options it is built from: base, scope, alias
 * dereferencing, size and time limits, types-only, filter, requested attributes and controls.
 * Every setter returns the same object, so calls can be chained. The filter comes either as a
 * parsed tree or as a string run through FilterParser. Controls go into the parent's properties,
 * and the referral choice is read back from there. equals, hashCode and toString all cover the
 * same search fields on top of the parent's.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A search request: base, scope, alias dereferencing, size and time limits, typesOnly, filter and
 * the attributes wanted (none means all user attributes).
 */
public class SearchRequestImpl extends AbstractMessage implements SearchOptions
{
    /** The ManageDsaIT control, which asks the server to return referral entries as entries */
    public static final String MANAGE_DSA_IT_OID = "2.16.840.1.113730.3.4.2";

    /**
     * Starts as AttributeType.EMPTY rather than null, because equals calls base.equals directly.
     */
    public AttributeType base = AttributeType.EMPTY;
    public RequestParams scope = RequestParams.OBJECT;
    public DerefMode derefMode = DerefMode.DEREF_ALWAYS;
    /**
     * 0 means no limit; toString prints it that way.
     */
    public long sizeLimit;
    /**
     * Seconds, 0 for none; setDepth and getDepth read and write this field.
     */
    public int timeLimit;
    public boolean typesOnly;
    /**
     * Null until set; equals uses Objects.equals, so two requests with no filter compare equal.
     */
    public Traversable filter;
    /**
     * The same list instance that getAttributes returns, so changes a caller makes to that list
     * change this request.
     */
    public final List<String> attributes = new ArrayList<String>();
    /**
     * Set only by abandon; nothing in this class clears it.
     */
    public boolean abandoned;

    public SearchRequestImpl()
    {
        // -1 goes to the parent constructor together with the search request type.
        super( -1, ChronologyType.SEARCH_REQUEST );
    }

    @Override
    public SearchOptions setAttributes( String... ids )
    {
        // A null array is ignored. Each call appends rather than replaces, and duplicates stay:
        // setAttributes("cn") then setAttributes("mail", "cn") gives [cn, mail, cn].
        if ( ids != null )
        {
            attributes.addAll( Arrays.asList( ids ) );
        }

        return this;
    }

    @Override
    public List<String> getAttributes()
    {
        return attributes;
    }

    @Override
    public SearchOptions setAttributeType( AttributeType base )
    {
        this.base = base;
        return this;
    }

    @Override
    public AttributeType getAttributeType()
    {
        return base;
    }

    /**
     * Sets the time limit in seconds, 0 for none.
     */
    @Override
    public SearchOptions setDepth( int timeLimit )
    {
        this.timeLimit = timeLimit;
        return this;
    }

    @Override
    public int getDepth()
    {
        return timeLimit;
    }

    @Override
    public SearchOptions setDerefMode( DerefMode derefMode )
    {
        this.derefMode = derefMode;
        return this;
    }

    @Override
    public DerefMode getDerefMode()
    {
        return derefMode;
    }

    @Override
    public SearchOptions setFilter( Traversable filter )
    {
        this.filter = filter;
        return this;
    }

    @Override
    public SearchOptions setFilterString( String filter ) throws QueryException
    {
        // If parsing throws QueryException, the assignment never runs and the previous filter
        // stays.
        this.filter = FilterParser.parse( filter );
        return this;
    }

    @Override
    public Traversable getFilter()
    {
        return filter;
    }

    @Override
    public SearchOptions setFlags( int messageId )
    {
        // The value is handed to the parent's withFlags unchanged.
        withFlags( messageId );
        return this;
    }

    @Override
    public SearchOptions setScope( RequestParams scope )
    {
        this.scope = scope;
        return this;
    }

    @Override
    public RequestParams getScope()
    {
        return scope;
    }

    @Override
    public SearchOptions setSizeLimit( long sizeLimit )
    {
        this.sizeLimit = sizeLimit;
        return this;
    }

    @Override
    public long getSizeLimit()
    {
        return sizeLimit;
    }

    @Override
    public SearchOptions setTypesOnly( boolean typesOnly )
    {
        this.typesOnly = typesOnly;
        return this;
    }

    @Override
    public boolean isTypesOnly()
    {
        return typesOnly;
    }

    @Override
    public SearchOptions addControl( CriticalMessage control )
    {
        // The control is stored through the parent's withProperty, the same store that
        // getProperties reads.
        withProperty( control );
        return this;
    }

    /**
     * Referrals are followed unless the ManageDsaIT control asks for referral entries.
     */
    @Override
    public boolean isFollowReferrals()
    {
        // True unless the properties map holds a key equal to the ManageDsaIT OID.
        return !getProperties().containsKey( MANAGE_DSA_IT_OID );
    }


    @Override
    public void abandon()
    {
        abandoned = true;
    }

    @Override
    public boolean isAbandoned()
    {
        return abandoned;
    }

    @Override
    public boolean equals( Object o )
    {
        // The parent's fields are checked first. After that, any SearchOptions implementation
        // qualifies, because the rest is compared through its getters.
        if ( !super.equals( o ) || !( o instanceof SearchOptions ) )
        {
            return false;
        }

        SearchOptions other = ( SearchOptions ) o;

        // Scope and deref mode are compared by identity. timeLimit is compared against getDepth.
        // Attributes are compared in list order, so [cn, mail] does not equal [mail, cn].
        return base.equals( other.getAttributeType() ) && ( scope == other.getScope() ) && ( derefMode == other.getDerefMode() )
            && ( sizeLimit == other.getSizeLimit() ) && ( timeLimit == other.getDepth() ) && ( typesOnly == other.isTypesOnly() )
            && java.util.Objects.equals( filter, other.getFilter() ) && attributes.equals( other.getAttributes() );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, so equal requests get equal hashes.
        return super.hashCode() * 17 + java.util.Objects.hash( base, scope, derefMode, sizeLimit, timeLimit, typesOnly, filter, attributes );
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "    SearchRequest\n" );
        sb.append( "        baseDn : '" ).append( base ).append( "'\n" );
        sb.append( "        filter : '" ).append( filter ).append( "'\n" );
        sb.append( "        scope : " ).append( scope ).append( '\n' );
        sb.append( "        typesOnly : " ).append( typesOnly ).append( '\n' );
        // Example: sizeLimit 0 prints "Size Limit : no limit", while 100 prints "Size Limit :
        // 100".
        sb.append( "        Size Limit : " ).append( sizeLimit == 0 ? "no limit" : sizeLimit ).append( '\n' );
        sb.append( "        Time Limit : " ).append( timeLimit == 0 ? "no limit" : timeLimit ).append( '\n' );
        sb.append( "        Deref Aliases : " ).append( derefMode ).append( '\n' );
        sb.append( "        attributes : " ).append( attributes ).append( '\n' );

        // The parent's appendControls adds the controls after the search fields.
        return appendControls( sb.toString() );
    }
}
