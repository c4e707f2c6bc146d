/*
 * Three delivery priorities, each holding a fixed int from 0 to 2.
 */
package unnamed;

public enum DeliveryPriority {

    REAL_TIME(0),
    NEAR_REAL_TIME(1),
    BEST_EFFORT(2);

    public final int priority;

    DeliveryPriority(int priority){
        this.priority = priority;
    }

}
