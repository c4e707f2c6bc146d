package unnamed;

/**
 * Told the cause when a child is cancelled; answers whether it handles that cause itself.
 */
public interface CauseHandler {
    boolean handles(Throwable cause);
}
