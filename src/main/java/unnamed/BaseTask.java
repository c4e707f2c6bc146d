package unnamed;

/**
 * Base of the app's background tasks.
 */
public abstract class BaseTask {
}
