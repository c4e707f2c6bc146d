/*
 * Caches one TimeProbe measurement on first request; a negative cached value means measure again.
 */
package unnamed;

public final class BootTimeHolder {
    public static long cachedValue = -1;

    public static long getCachedValue() {
        if (cachedValue < 0) {
            TimeProbe probe = new TimeProbe();
            probe.measure();
            cachedValue = probe.getResult();
        }
        return cachedValue;
    }
}
