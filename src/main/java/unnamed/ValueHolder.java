/*
 * Generic read-only contract that exposes a single value of type T.
 */
package unnamed;

public interface ValueHolder<T> {
    public T getValue();
}
