package unnamed;

/**
 * Thrown when a string is not a valid distinguished name.
 */
public class DnParseException extends LdapOperationException
{
    private static final long serialVersionUID = 1L;

    public DnParseException( String message )
    {
        super( ResultCode.INVALID_DN_SYNTAX, message );
    }

    public DnParseException( ResultCode resultCode, String message, Throwable cause )
    {
        super( resultCode, message, cause );
    }
}
