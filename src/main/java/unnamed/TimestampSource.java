/*
 * Abstract provider of a long timestamp that subclasses supply.
 */
package unnamed;

public abstract class TimestampSource {
    public abstract long getTimestamp();
}
