package unnamed;

/**
 * A CBOR value as a map key in canonical order: keys sort by the rank of their major type first,
 * then each type orders its own keys. Subclasses implement compareTo for keys of their rank.
 */
public abstract class RankedKey implements Comparable {

    /**
     * The major type held in the top three bits of an initial byte: 0x00 gives 0, 0x20 gives 1,
     * 0x60 gives 3 and 0xE0 gives 7.
     */
    public static int rankOf(byte initialByte) {
        return (initialByte >> 5) & 7;
    }

    public abstract int rank();

    /**
     * Nesting depth: 0 for a scalar; arrays count one more than their deepest item.
     */
    public int getDepth() {
        return 0;
    }
}
