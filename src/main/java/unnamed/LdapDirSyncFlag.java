/*
 * DirSync control flags, each carrying its bit value; DEFAULT sets no bits.
 */
package unnamed;

/**
 * The flags of the Active Directory DirSync control.
 */
public enum LdapDirSyncFlag
{
    DEFAULT( 0 ),
    LDAP_DIRSYNC_OBJECT_SECURITY( 0x00000001 ),
    LDAP_DIRSYNC_ANCESTORS_FIRST_ORDER( 0x00000800 ),
    LDAP_DIRSYNC_PUBLIC_DATA_ONLY( 0x00002000 ),
    /**
     * 0x80000000 is the int sign bit, so getValue returns a negative number for this flag.
     */
    LDAP_DIRSYNC_INCREMENTAL_VALUES( 0x80000000 );

    private final int value;

    LdapDirSyncFlag( int value )
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
