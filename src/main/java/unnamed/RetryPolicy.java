package unnamed;

/**
 * Represents a retry policy holding an attempt count and a retryable flag.
 */
public abstract class RetryPolicy {

  /**
   * The maximum number of attempts.
   *
   * @return The maximum number of attempts.
   */
  public abstract int getMaxAttempts();

  /**
   * Indicates whether retrying is allowed.
   *
   * @return {@code true} if retryable; {@code false} otherwise.
   */
  public abstract boolean isRetryable();

  /**
   * Creates a new instance of the {@link Builder} with the specified max attempts and the retryable
   * flag set to {@code false}.
   *
   * @param maxAttempts The maximum number of attempts.
   * @return A builder instance with the specified attempts.
   */
  public static Builder builder(int maxAttempts) {
    // The concrete builder must extend Builder. maxAttempts is passed through setAppUpdateType,
    // and retryable always starts false.
    AppUpdateOptionsBuilder builder = new AppUpdateOptionsBuilder();
    builder.setAppUpdateType(maxAttempts);
    builder.setRetryable(false);
    return builder;
  }

  /**
   * Creates a new instance of the retry policy with the specified attributes.
   *
   * @param maxAttempts The maximum attempts.
   * @return An instance of the retry policy attached to the specified parameters.
   */
  public static RetryPolicy create(int maxAttempts) {
    // Always builds a non-retryable policy; use builder and setRetryable to get a retryable one.
    return builder(maxAttempts).build();
  }

  /** Represents a builder for the {@link RetryPolicy}. */
  public abstract static class Builder {
    /**
     * Sets the retryable flag.
     *
     * @param retryable The retryable flag.
     */
    public abstract Builder setRetryable(boolean retryable);

    /**
     * This method builds the policy instance.
     *
     * @return An instance of the retry policy.
     */
    public abstract RetryPolicy build();
  }
}
