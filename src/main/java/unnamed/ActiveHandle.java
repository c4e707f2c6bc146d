package unnamed;

import kotlinx.coroutines.NodeList;

/**
 * A job state that is not final yet: whether it is active and the handlers waiting on it.
 */
public interface ActiveHandle {
    boolean isActive();

    /**
     * The handlers to call on completion or cancellation; null while there are none.
     */
    NodeList getCancelCause();
}
