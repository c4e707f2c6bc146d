/*
 * Declares an interface whose implementations report two integer values, count and size.
 */
package unnamed;

public interface CountSource {
    int count();
    int size();
}
