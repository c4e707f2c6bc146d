/*
 * Converts milliseconds to whole seconds by truncation, so 1999 becomes 1, while -1 is passed
 * through unchanged.
 */
package unnamed;

public final class SecondsConverter {
    public static int toSeconds(int milliseconds) {
        if (milliseconds == -1) {
            return -1;
        }
        return milliseconds / 1000;
    }
}
