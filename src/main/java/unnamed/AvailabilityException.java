package unnamed;

/**
 * Checked exception for availability errors; the two-argument form keeps the cause.
 */
public class AvailabilityException extends Exception {

    public AvailabilityException(String s) {
        super(s);
    }

    public AvailabilityException(String s, Throwable t) {
        super(s, t);
    }
}
