package unnamed;

/**
 * The retry policy that AppUpdateOptionsBuilder builds: the attempt count and the retryable flag
 * it was given. The third constructor argument is not used.
 */
public final class AppUpdateOptionsImpl extends RetryPolicy {

    public final int maxAttempts;
    public final boolean retryable;

    public AppUpdateOptionsImpl(int maxAttempts, boolean retryable, Object unused) {
        this.maxAttempts = maxAttempts;
        this.retryable = retryable;
    }

    @Override
    public int getMaxAttempts() {
        return maxAttempts;
    }

    @Override
    public boolean isRetryable() {
        return retryable;
    }
}
