package unnamed;

import java.util.Arrays;

/**
 * A ranked key corresponding to a numerical {@code long} value.
 * Sorts first by the rank of its sign and then by absolute value.
 */
public final class SignedLong extends RankedKey {
    public final long value;

    public SignedLong(long value) {
        this.value = value;
    }

    @Override
    public final int rank() {
        return RankedKey.rankOf((byte) (value >= 0 ? 0 : 32));
    }

    /**
     * Compare two signed-long values. The compare is first by the sign rank and then
     * by the absolute values of the two values.
     */
    @Override
    public final int compareTo(Object o) {
        RankedKey other = (RankedKey) o;
        if (rank() != other.rank()) {
            return rank() - other.rank();
        }

        SignedLong that = (SignedLong) other;
        final long v1 = Math.abs(this.value);
        final long v2 = Math.abs(that.value);

        // on same sign; same sign keys are compared by absolute values
        return v1 < v2 ? -1 : v1 > v2 ? 1 : 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SignedLong other = (SignedLong) obj;
        return this.value == other.value;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] { Integer.valueOf(rank()), Long.valueOf(value) });
    }

    public final long getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return Long.toString(value);
    }
}
