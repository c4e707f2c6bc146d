/*
 * Checked exception that carries a message and, optionally, the underlying cause.
 */
package unnamed;

public class AppException2 extends Exception {

    private static final long serialVersionUID = 1L;

    public AppException2(String message) {
        super(message);
    }

    public AppException2(String message, Throwable throwable) {
        super(message, throwable);
    }
}
