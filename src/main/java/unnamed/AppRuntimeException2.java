/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package unnamed;

public final class AppRuntimeException2 extends RuntimeException
{
    public AppRuntimeException2(final String message) {
        super(message);
    }
    
    public AppRuntimeException2(final Throwable cause) {
        super(cause);
    }
}
