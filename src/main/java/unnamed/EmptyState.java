/*
 * Stores a fixed active flag and reports no cancel cause; toString shows "Empty{Active}" when
 * active and "Empty{New}" otherwise.
 */
package unnamed;

import kotlinx.coroutines.NodeList;

public final class EmptyState implements ActiveHandle {

    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public NodeList getCancelCause() {
        return null;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "Empty{" + (isActive() ? "Active" : "New") + '}';
    }
}
