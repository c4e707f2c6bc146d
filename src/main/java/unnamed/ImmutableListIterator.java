package unnamed;

import java.util.ListIterator;

/**
 * Iterator base whose set and add always throw UnsupportedOperationException, so it cannot change
 * the list it walks.
 */
public abstract class ImmutableListIterator extends UnmodifiableListIterator implements ListIterator {
    @Override
    @Deprecated
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }
}
