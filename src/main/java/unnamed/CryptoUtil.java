package unnamed;

/**
 * The SDK's rules on which activation outcomes may be retried.
 */
public class CryptoUtil {

    /**
     * Outcomes that a new attempt may change: the agent could not be reached or was not ready.
     */
    public static boolean isRetryableError(ActivationStatus status) {
        return status == ActivationStatus.UNABLE_TO_CONNECT_MAAS
                || status == ActivationStatus.MAAS_NOT_INITIALIZED
                || status == ActivationStatus.APP_SIGNATURE_VALIDATION_PENDING
                || status == ActivationStatus.UNKNOWN_ERROR;
    }

    public static boolean isRetryableStatus(ActivationStatus status) {
        return isRetryableError(status);
    }

    /**
     * A retryable error reaches the listener only after the SDK's own retries ran out.
     */
    public static boolean isRetryExhausted(ActivationStatus status) {
        return isRetryableError(status);
    }

    /**
     * Whether the app may start another activation after this outcome; an agent that refused the
     * app (not installed, not enrolled, blocked, signed out, wrong version, not compliant) is not
     * asked again until it reports a change.
     */
    public static boolean canRetryActivation(ActivationStatus status) {
        return isRetryableError(status)
                || status == ActivationStatus.SDK_NOT_ACTIVATED
                || status == ActivationStatus.MAAS_NOT_OPERATIONAL
                || status == ActivationStatus.AUTHENTICATION_SUCCESSFUL
                || status == ActivationStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED;
    }
}
