package unnamed;

/**
 * The scope of a search: the base entry only, its children, or its whole subtree.
 */
public enum RequestParams
{
    OBJECT( 0 ),
    ONELEVEL( 1 ),
    SUBTREE( 2 );

    private final int scope;

    RequestParams( int scope )
    {
        this.scope = scope;
    }

    public int getScope()
    {
        return scope;
    }

    /**
     * @throws IllegalArgumentException for a number other than 0, 1 or 2
     */
    public static RequestParams scopeOf( int scope )
    {
        for ( RequestParams value : values() )
        {
            if ( value.scope == scope )
            {
                return value;
            }
        }

        throw new IllegalArgumentException( "Unknown search scope " + scope );
    }
}
