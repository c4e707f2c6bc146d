package unnamed;

/**
 * The kinds of search filter nodes, with the context tag each one carries in a BER Filter.
 */
public enum AssertionType
{
    AND( 0xA0 ),
    OR( 0xA1 ),
    NOT( 0xA2 ),
    EQUALITY( 0xA3 ),
    SUBSTRING( 0xA4 ),
    GREATER_OR_EQUAL( 0xA5 ),
    LESS_OR_EQUAL( 0xA6 ),
    PRESENCE( 0x87 ),
    APPROXIMATE( 0xA8 );

    private final byte tag;

    AssertionType( int tag )
    {
        this.tag = ( byte ) tag;
    }

    public byte getTag()
    {
        return tag;
    }
}
