package unnamed;

/**
 * Carries a checked exception out of code that may not throw it.
 */
public class UncheckedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UncheckedException(Throwable cause) {
        super(cause);
    }
}
