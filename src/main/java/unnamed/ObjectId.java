package unnamed;

/**
 * The results of a virtual list view operation.
 */
public enum ObjectId
{
    SUCCESS( 0 ),
    OPERATIONS_ERROR( 1 ),
    TIME_LIMIT_EXCEEDED( 3 ),
    ADMIN_LIMIT_EXCEEDED( 11 ),
    INSUFFICIENT_ACCESS_RIGHTS( 50 ),
    BUSY( 51 ),
    UNWILLING_TO_PERFORM( 53 ),
    SORT_CONTROL_MISSING( 60 ),
    OFFSET_RANGE_ERROR( 61 ),
    OTHER( 80 );

    private final int value;

    ObjectId( int value )
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a number that is no list view result
     */
    public static ObjectId fromCode( int value )
    {
        for ( ObjectId result : values() )
        {
            if ( result.value == value )
            {
                return result;
            }
        }

        throw new IllegalArgumentException( "Unknown virtual list view result " + value );
    }
}
