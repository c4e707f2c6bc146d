package unnamed;

import java.util.List;

/**
 * A model with items.
 */
public interface ItemSource {
    /** All the items */
    List<ListItem> getItems();

    /**
     * Removes the item matching the given key from this source.
     */
    void removeItem(String key);
}
