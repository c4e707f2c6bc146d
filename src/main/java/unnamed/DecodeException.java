package unnamed;

/**
 * Thrown when a BER encoded PDU or one of its values can not be decoded.
 */
public class DecodeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DecodeException( String message )
    {
        super( message );
    }

    public DecodeException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
