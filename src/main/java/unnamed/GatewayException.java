package unnamed;

public class GatewayException extends Exception {

    /**
     * A fixed value keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor specifying a cause
     * 
     * @param cause The cause of this exception
     */
    public GatewayException(Throwable cause) {
        // The message is taken from the cause's toString.
        super(cause);
    }

    /**
     * Constructor
     */
    public GatewayException() {
        // Empty
    }
}
