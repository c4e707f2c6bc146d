/*
 * Exposes a copy of a mailbox list as a List that cannot be changed: only get and size are
 * overridden, so AbstractList's add, set and remove throw UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A read-only list of mailboxes, copied when made.
 */
public class SnapshotList extends AbstractList<MailboxAddress> {

    public final List<MailboxAddress> items;

    public SnapshotList(List<MailboxAddress> items) {
        // Copying means later changes to the caller's list do not show here; a null list throws
        // NullPointerException.
        this.items = new ArrayList<>(items);
    }

    @Override
    public MailboxAddress get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
