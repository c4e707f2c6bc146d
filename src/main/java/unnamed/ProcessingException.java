package unnamed;

/**
 * Checked exception without a message.
 */
public class ProcessingException extends Exception
{

    /**
     * Fixed so that serialized instances do not rely on a computed version.
     */
    private static final long serialVersionUID = 5894556952470989968L;

    
}
