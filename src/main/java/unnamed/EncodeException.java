package unnamed;

/**
 * Thrown when a message or one of its values can not be BER encoded.
 */
public class EncodeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EncodeException( String message )
    {
        super( message );
    }

    public EncodeException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
