/*
 * Identifiable string property whose with-methods return a ChainableProperty with a new index or
 * value.
 */
package unnamed;

public interface ChainableProperty extends Identifiable {
    String getValue();

    ChainableProperty withIndex(int index);

    ChainableProperty withValue(String value);
}
