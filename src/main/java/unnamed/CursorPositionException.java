package unnamed;

/**
 * Thrown when a cursor is read while it is not on a result.
 */
public class CursorPositionException extends AppException
{
    private static final long serialVersionUID = 1L;

    public CursorPositionException()
    {
        super( "The cursor is not on a result" );
    }
}
