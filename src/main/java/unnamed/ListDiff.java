package unnamed;

/**
 * Comparison of two versions of a list, item by item.
 */
public class ListDiff {

    /**
     * An entry of a list that knows which entries of the other version it stands for.
     */
    public interface Item<T> {
    }
}
