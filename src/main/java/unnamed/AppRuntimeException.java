/*
 * Final unchecked exception, created either with no message or with a message string.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException {

    public AppRuntimeException() {
        super();
    }

    public AppRuntimeException(String message) {
        super(message);
    }

}
