/*
 * Reads through to the backing list: an index is checked against length, then shifted by offset.
 */
package unnamed;

import java.util.Objects;

/**
 * A view of length elements of a list, starting at offset.
 */
public class SubImmutableList extends ImmutableList {

    public final transient ImmutableList list;
    public final transient int offset;
    public final transient int length;

    public SubImmutableList(ImmutableList list, int offset, int length) {
        this.list = list;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public Object get(int index) {
        // With offset 2 and length 3, get(1) reads list.get(3); get(3) throws
        // IndexOutOfBoundsException before the backing list is touched.
        return list.get(Objects.checkIndex(index, length) + offset);
    }

    @Override
    public int size() {
        return length;
    }
}
