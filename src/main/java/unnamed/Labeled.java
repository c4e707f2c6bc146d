/*
 * Contract for objects that expose a display label string.
 */
package unnamed;

public interface Labeled {
    String getLabel();
}
