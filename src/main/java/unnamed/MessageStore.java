/*
 * Declares a store of pending records queued by Priority, whose whole queue map can be replaced
 * through setQueues.
 */
package unnamed;

import java.util.HashMap;
import java.util.Queue;

public interface MessageStore {

    void enqueue(PendingRecord message);
    boolean hasQueue(Priority priority);
    void setQueues(HashMap<Priority, Queue<PendingRecord>> messageQueues);
    HashMap<Priority, Queue<PendingRecord>> getQueue(Priority priority);


}
