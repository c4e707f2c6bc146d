package unnamed;

/**
 * Thrown when a BER INTEGER value is empty, too long or outside the range it is read in.
 */
public class ParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ParseException( String message )
    {
        super( message );
    }
}
