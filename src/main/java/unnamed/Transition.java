/*
 * Lists four transitions among queue, offline and flight states, each with a fixed integer code
 * from 0 to 3.
 */
package unnamed;

public enum Transition
{
    QUEUE_TO_OFFLINE(0),
    OFFLINE_TO_QUEUE(1),
    QUEUE_TO_FLIGHT(2),
    FLIGHT_TO_QUEUE(3);

    public final int code;

    Transition(int code)
    {
        this.code = code;
    }
}
