package unnamed;

/**
 * An unchecked exception, so callers need not declare it. It carries either a message or a cause.
 */
public final class AppRuntimeException2 extends RuntimeException
{
    public AppRuntimeException2(final String s) {
        super(s);
    }
    
    public AppRuntimeException2(final Throwable t) {
        super(t);
    }
}
