package unnamed;

/**
 * Describes one page. getItemCount() counts the whole dataset, not just the page.
 */
public interface PageInfo {

    int getFirstIndex();

    int getLastIndex();

    int getCount();

    boolean isEmpty();

    /**
     * Gets the number of items in the dataset.
     */
    int getItemCount();
}
