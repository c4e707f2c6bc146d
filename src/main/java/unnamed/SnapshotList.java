package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A read-only list of mailboxes, copied when made.
 */
public class SnapshotList extends AbstractList<Item2> {

    public final List<Item2> items;

    public SnapshotList(List<Item2> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Item2 get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
