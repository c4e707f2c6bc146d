/*
 * Base for read-only, random-access lists that hold no nulls. The factories reject null elements
 * through ObjectArrays.checkElementsNotNull and return the shared RegularImmutableList.EMPTY for
 * zero length. The index-based add, set, remove and addAll methods always throw
 * UnsupportedOperationException. Subclasses supply size() and get(i), and iteration, search,
 * equality, hashing, sublists and reversal are all built on those two methods.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

    /**
     * One shared iterator over EMPTY, position 0, returned for every empty list instead of
     * allocating a new one.
     */
    public static final ImmutableListIterator emptyIterator =
            new IndexedListIterator(RegularImmutableList.EMPTY, 0);

    public static ImmutableList asImmutableList(Object[] objects, int length) {
        switch (length) {
            case 0:
                return RegularImmutableList.EMPTY;
            default:
                return new RegularImmutableList(objects, length);
        }
    }

    /**
     * The array is cloned before the null check, so later changes to the caller's array do not
     * reach the list.
     */
    public static ImmutableList copyOf(Object[] elements) {
        switch (elements.length) {
            case 0:
                return RegularImmutableList.EMPTY;
            default:
                Object[] copy = elements.clone();
                int length = copy.length;
                ObjectArrays.checkElementsNotNull(copy, length);
                return asImmutableList(copy, length);
        }
    }

    public static ImmutableList of(Object e1) {
        Object[] elements = {e1};
        ObjectArrays.checkElementsNotNull(elements, 1);
        return asImmutableList(elements, 1);
    }

    @Override
    @Deprecated
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ImmutableListIterator listIterator(int index) {
        // Allows any index from 0 to size() inclusive, where size() places the cursor after the
        // last element.
        Preconditions.checkPositionIndex(index, size(), "index");
        if (isEmpty()) {
            return emptyIterator;
        }
        return new IndexedListIterator(this, index);
    }

    @Override
    public int indexOf(Object object) {
        // A null argument returns -1 at once because the list never holds nulls. Otherwise the
        // elements are scanned from index 0 using object.equals.
        if (object == null) {
            return -1;
        }
        int size = size();
        int i = 0;
        while (i < size) {
            if (!object.equals(get(i))) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }


    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    /**
     * Equal only to another List of the same size with element-wise equal entries. RandomAccess
     * lists are compared by index; any other list is walked in step with this list's iterator.
     */
    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if ((object instanceof List)) {
            List that = (List) object;
            int size = size();
            if (size == that.size()) {
                if ((that instanceof RandomAccess)) {
                    for (int i = 0; i < size; i++) {
                        if (!ObjectHelper.equal(get(i), that.get(i))) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    Iterator thisIter = iterator();
                    Iterator thatIter = that.iterator();
                    while (thisIter.hasNext()) {
                        if (!thatIter.hasNext()) {
                            return false;
                        }
                        if (!ObjectHelper.equal(thisIter.next(), thatIter.next())) {
                            return false;
                        }
                    }
                    // After this list runs out, any element left in the other list makes the two
                    // unequal.
                    if (!thatIter.hasNext()) {
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }


    @Override
    public final int hashCode() {
        // Follows the List hash formula: starting from 1, each element's hash is added to 31 times
        // the running value. For example [a] hashes to 31 + a.hashCode(). get(i) is never null
        // here, so no null check is needed.
        int count = 1;
        for (int i = 0; i < size(); i++) {
            count = (count * 31) + get(i).hashCode();
        }
        return count;
    }

    @Override
    public int copyIntoArray(Object[] dst, int offset) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[offset + i] = get(i);
        }
        // Returns the next free slot in dst. For example, offset 2 with 3 elements fills slots 2
        // to 4 and returns 5.
        return offset + size;
    }


    @Override
    public final UnmodifiableListIterator listIteratorFromStart() {
        return listIterator(0);
    }

    public ImmutableList reverse() {
        // Lists with zero or one element read the same in reverse, so the same instance is
        // returned.
        if (size() <= 1) {
            return this;
        }
        return new ReverseImmutableList(this);
    }

    @Override
    public int lastIndexOf(Object o) {
        if (o == null) {
            return -1;
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        // A range covering the whole list returns this list, and an empty range returns EMPTY. Any
        // other range becomes a view on this list, starting at fromIndex and running for toIndex -
        // fromIndex elements.
        if (toIndex - fromIndex == size()) {
            return this;
        }
        switch (toIndex - fromIndex) {
            case 0:
                return RegularImmutableList.EMPTY;
            default:
                return new SubImmutableList(this, fromIndex, toIndex - fromIndex);
        }
    }

    @Override
    public boolean contains(Object object) {
        if (indexOf(object) >= 0) {
            return true;
        }
        return false;
    }

}
