/*
 * Supplies the current time in milliseconds. SYSTEM reads the system clock, and other
 * implementations can substitute a controlled time.
 */
package unnamed;

public interface Clock2 {
    long currentTimeMillis();
    
    public final static Clock2 SYSTEM = new Clock2() {
        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    };
}
