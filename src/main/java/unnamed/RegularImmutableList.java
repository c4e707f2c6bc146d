package unnamed;

import java.util.Objects;

/**
 * An immutable list over the first length slots of an array it does not copy.
 */
public class RegularImmutableList extends ImmutableList {

    public static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);

    public final transient Object[] array;
    public final transient int length;

    public RegularImmutableList(Object[] array, int length) {
        this.array = array;
        this.length = length;
    }

    @Override
    public Object get(int index) {
        return array[Objects.checkIndex(index, length)];
    }

    @Override
    public int size() {
        return length;
    }
}
