package unnamed;

/**
 * A request whose execution can be cut short through a {@link Cancellable}.
 */
public interface OperationListener {

    boolean isActive();

    void setCancelHandle(Cancellable handle);
}
