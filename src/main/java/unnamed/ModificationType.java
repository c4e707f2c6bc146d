package unnamed;

/**
 * The operation of one change of a modify request.
 */
public enum ModificationType
{
    ADD_ATTRIBUTE( 0 ),
    REMOVE_ATTRIBUTE( 1 ),
    REPLACE_ATTRIBUTE( 2 ),
    INCREMENT_ATTRIBUTE( 3 );

    private final int value;

    ModificationType( int value )
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a number without an operation
     */
    public static ModificationType fromValue( int value )
    {
        for ( ModificationType type : values() )
        {
            if ( type.value == value )
            {
                return type;
            }
        }

        throw new IllegalArgumentException( "Unknown modification operation " + value );
    }
}
