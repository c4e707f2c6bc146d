/*
 * An application exception that can keep the LDAP result code it was raised for.
 */
package unnamed;

/**
 * An LDAP failure that carries the result code it stands for.
 */
public class LdapOperationException extends AppException
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays null when the message-only constructor is used, so callers reading it must allow for
     * null.
     */
    public ResultCode resultCode;

    public LdapOperationException( String message )
    {
        super( message );
    }

    public LdapOperationException( ResultCode resultCode, String message )
    {
        super( message );
        this.resultCode = resultCode;
    }

    public LdapOperationException( ResultCode resultCode, String message, Throwable cause )
    {
        super( message, cause );
        this.resultCode = resultCode;
    }

    public ResultCode getResultCode()
    {
        return resultCode;
    }
}
