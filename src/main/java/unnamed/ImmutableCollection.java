package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;

/**
 * A collection whose elements never change: the mutators of AbstractCollection throw, since the
 * iterators it hands out refuse remove.
 */
public abstract class ImmutableCollection extends AbstractCollection implements Serializable {

    public abstract UnmodifiableListIterator listIteratorFromStart();

    /**
     * Copies the elements into dst from offset on and returns how far it wrote.
     */
    public abstract int copyIntoArray(Object[] dst, int offset);
}
