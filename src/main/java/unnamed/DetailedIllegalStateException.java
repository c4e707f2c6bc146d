package unnamed;

/**
 * IllegalStateException with a message and a cause. Changing serialVersionUID stops earlier
 * serialized instances from deserializing.
 */
public class DetailedIllegalStateException extends IllegalStateException
{
    private static final long serialVersionUID = -8243587425648536702L;

    /**
     * Constructs the exception with the specified message and cause.
     * 
     * @param message detailed message
     * @param cause cause of the exception
     */
    public DetailedIllegalStateException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
