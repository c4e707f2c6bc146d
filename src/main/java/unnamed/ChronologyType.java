/*
 * Maps each LDAP operation to the tag number its protocolOp is encoded with, read through
 * getTagNumber.
 */
package unnamed;

/**
 * The LDAP operations, each with the APPLICATION tag number its protocolOp carries.
 */
public enum ChronologyType
{
    BIND_REQUEST( 0 ),
    BIND_RESPONSE( 1 ),
    UNBIND_REQUEST( 2 ),
    SEARCH_REQUEST( 3 ),
    SEARCH_RESULT_ENTRY( 4 ),
    SEARCH_RESULT_DONE( 5 ),
    MODIFY_REQUEST( 6 ),
    MODIFY_RESPONSE( 7 ),
    ADD_REQUEST( 8 ),
    ADD_RESPONSE( 9 ),
    DEL_REQUEST( 10 ),
    DEL_RESPONSE( 11 ),
    MODIFYDN_REQUEST( 12 ),
    MODIFYDN_RESPONSE( 13 ),
    COMPARE_REQUEST( 14 ),
    COMPARE_RESPONSE( 15 ),
    ABANDON_REQUEST( 16 ),
    /**
     * Tag numbers skip 17, 18 and 20 to 22, so from here on ordinal() no longer equals the tag
     * number.
     */
    SEARCH_RESULT_REFERENCE( 19 ),
    EXTENDED_REQUEST( 23 ),
    EXTENDED_RESPONSE( 24 ),
    INTERMEDIATE_RESPONSE( 25 );

    private final int tagNumber;

    ChronologyType( int tagNumber )
    {
        this.tagNumber = tagNumber;
    }

    public int getTagNumber()
    {
        return tagNumber;
    }
}
