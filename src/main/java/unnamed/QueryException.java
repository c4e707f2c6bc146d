package unnamed;

/**
 * Thrown when a search filter string is not a valid RFC 4515 filter.
 */
public class QueryException extends AppException
{
    private static final long serialVersionUID = 1L;

    public QueryException( String message )
    {
        super( message );
    }
}
