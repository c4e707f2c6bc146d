package unnamed;

public final class NonRetryingErrorHandler extends BaseErrorHandler {
    public NonRetryingErrorHandler(Deferred d) {
        super(d);
    }

    @Override
    public boolean isRetryable(Throwable error) {
        // Every error, whatever its type, is reported as not retryable.
        return false;
    }
}
