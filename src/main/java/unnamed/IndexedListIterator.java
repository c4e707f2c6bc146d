/*
 * Iterates over an ImmutableList with one cursor, position, that sits between elements. next reads
 * at position and then moves it forward, while previous moves it back and then reads.
 */
package unnamed;

import java.util.NoSuchElementException;

/**
 * Walks a list by index in both directions, starting before the element at position.
 */
public class IndexedListIterator extends ImmutableListIterator {

    public final ImmutableList list;
    /**
     * Expected to stay between 0 and list.size() inclusive.
     */
    public int position;

    public IndexedListIterator(ImmutableList list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        return position < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(position++);
    }

    @Override
    public int nextIndex() {
        return position;
    }

    @Override
    public boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return list.get(--position);
    }

    @Override
    public int previousIndex() {
        // Gives -1 at the start, when hasPrevious is false.
        return position - 1;
    }
}
