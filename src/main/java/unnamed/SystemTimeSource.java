package unnamed;

/**
 * TimeSource implementation using the {@link System#currentTimeMillis} call.
 */
public class SystemTimeSource implements TimeSource {
    /**
     * Stateless, so a single shared instance serves every caller.
     */
    public static final SystemTimeSource INSTANCE = new SystemTimeSource();

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
