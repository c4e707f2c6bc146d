/*
 * Sortable, refreshable container with a name, a size and item references; its mutators return a
 * NamedItemContainer.
 */
package unnamed;

import java.util.Collection;

public interface NamedItemContainer extends Sortable, Refreshable {

    NamedItemContainer addItemRef(ItemRef ref);

    NamedItemContainer setName(ItemName hintName);

    ItemName getName();

    Collection<ItemRef> getItemRefs();

    NamedItemContainer setSize(int i);
}
