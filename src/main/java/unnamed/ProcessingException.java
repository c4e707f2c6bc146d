package unnamed;

/**
 * Unchecked exception without a message: the email provider could not be reached.
 */
public class ProcessingException extends RuntimeException
{

    /**
     * Fixed so that serialized instances do not rely on a computed version.
     */
    private static final long serialVersionUID = 5894556952470989968L;

    
}
