package unnamed;

/**
 * Encapsulates a clock (e.g. System.currentTimeMillis()).
 */
public class Clock {
    /**
     * Shared instance
     */
    public static final Clock INSTANCE = new Clock();

    /**
     * Return the current epoch time
     *
     * @return the current epoch time in ms
     */
    public long currentMillis(){
        // Wall-clock time, which can jump when the system clock is changed.
        return System.currentTimeMillis();
    }

}
