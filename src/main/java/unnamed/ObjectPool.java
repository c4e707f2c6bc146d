/*
 * Declares acquiring and releasing pooled T objects, and filling the pool from an array.
 */
package unnamed;

public interface ObjectPool<T> {

    T acquire();

    boolean release(T object);

    void fill(T[] readObject, int capacity);

}
