package unnamed;

import java.util.ListIterator;

/**
 * A list iterator that can't remove from the list it walks.
 */
public abstract class UnmodifiableListIterator implements ListIterator {
    @Override
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
