package unnamed;

/**
 * A .msg file that can be opened but not read as a message.
 */
public class MsgException extends Exception {

    private static final long serialVersionUID = 1L;

    public MsgException(String message) {
        super(message);
    }
}
