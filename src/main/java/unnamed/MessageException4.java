package unnamed;

/**
 * Carries only a message; all behaviour comes from MessageException.
 */
public class MessageException4 extends MessageException {
    final static long serialVersionUID = 1L;

    public MessageException4(String message) {
        super(message);
    }
}
