/*
 * Wraps one boolean as a sortable key that orders first by the rank its RankedKey base derives
 * from a fixed byte, and then puts false before true among keys of equal rank.
 */
package unnamed;

import java.util.Arrays;

public final class BooleanSortKey extends RankedKey {

    public final boolean flag;

    public BooleanSortKey(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final int rank() {
        return rankOf((byte) 0xE0);
    }

    @Override
    public final int compareTo(Object other) {
        RankedKey otherKey = (RankedKey) other;
        int result;
        // Keys of different rank are ordered by the rank difference alone. Only when the ranks
        // match is the other key cast to this class and its flag compared.
        if (rankOf((byte) 0xE0) != otherKey.rank()) {
            result = rankOf((byte) 0xE0) - otherKey.rank();
        } else {
            BooleanSortKey key = (BooleanSortKey) other;
            // true maps to 21 and false to 20, so true versus false gives 1, false versus true
            // gives -1, and equal flags give 0.
            result = (true == (this.flag) ? 21 : 20);
            result -= (true == (key.flag) ? 21 : 20);
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        Class objClass = obj.getClass();
        if (BooleanSortKey.class != objClass) {
            return false;
        }
        BooleanSortKey other = (BooleanSortKey) obj;
        return flag == other.flag;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] { rankOf((byte) 0xE0), flag });
    }

    @Override
    public final String toString() {
        return Boolean.toString(flag);
    }
}
