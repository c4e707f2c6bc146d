/*
 * A static run method with an empty body; calling it has no effect.
 */
package unnamed;

public final class NoOpTask{


    public static void run() {
    }

}
