package unnamed;

public final class EmptyState implements ActiveHandle {

    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public CancelCause getCancelCause() {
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
