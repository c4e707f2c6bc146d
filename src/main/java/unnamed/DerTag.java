package unnamed;

/**
 * The universal tags the LDAP codec reads and writes.
 */
public enum DerTag
{
    BOOLEAN( 0x01 ),
    INTEGER( 0x02 ),
    OCTET_STRING( 0x04 ),
    ENUMERATED( 0x0A ),
    SEQUENCE( 0x30 ),
    SET( 0x31 );

    private final byte value;

    DerTag( int value )
    {
        this.value = ( byte ) value;
    }

    /**
     * @return the tag byte
     */
    public byte getValue()
    {
        return value;
    }
}
