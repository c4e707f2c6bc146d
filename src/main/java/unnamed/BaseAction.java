/*
 * Abstract base for actions exposing one no-argument run method with no result.
 */
package unnamed;

public abstract class BaseAction {
    public abstract void run();
}
