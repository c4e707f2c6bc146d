/*
 * AvailabilityException subclass adding only constructors for a message, with or without a cause.
 */
package unnamed;

@SuppressWarnings("serial")
public class MessageException6 extends AvailabilityException {
    public MessageException6(String message) {
        super(message);
    }

    public MessageException6(String message, Throwable cause) {
        super(message, cause);
    }
}
