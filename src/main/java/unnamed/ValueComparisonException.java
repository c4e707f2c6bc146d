package unnamed;

/**
 * Thrown when two attribute values of different kinds are compared.
 */
public class ValueComparisonException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    public ValueComparisonException( String message )
    {
        super( message );
    }
}
