package unnamed;

/**
 * Told about the broadcasts a registered receiver gets.
 */
public interface ReceiverCallback {
}
