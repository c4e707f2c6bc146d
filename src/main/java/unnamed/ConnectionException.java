package unnamed;

/**
 * Thrown when the connection to the LDAP server can not be opened or was lost.
 */
public class ConnectionException extends AppException
{
    private static final long serialVersionUID = 1L;

    public ConnectionException( String message )
    {
        super( message );
    }

    public ConnectionException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
