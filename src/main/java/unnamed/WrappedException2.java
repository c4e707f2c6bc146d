/*
 * AvailabilityException subclass built only from a message and a cause.
 */
package unnamed;

@SuppressWarnings("serial")
public class WrappedException2 extends AvailabilityException {
    public WrappedException2(String message, Throwable cause) {
        super(message, cause);
    }
}
