package unnamed;

/**
 * The named loggers of the LDAP client that are not tied to one class.
 */
public enum LogCategory
{
    /** Logs the encoded and decoded PDUs */
    CODEC_LOG( "ldap.CODEC_LOG" ),

    /** Logs the life of the search cursors */
    CURSOR_LOG( "ldap.CURSOR_LOG" );

    private final String name;

    LogCategory( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
