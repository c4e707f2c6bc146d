package unnamed;

/**
 * Checked exception carrying a message.
 */
public class MessageException5 extends Exception {

    /**
     * Passes the message through unchanged; no cause is attached.
     */
    public MessageException5(final String message) {
        super(message);
    }

}
