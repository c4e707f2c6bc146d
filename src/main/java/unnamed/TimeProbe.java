package unnamed;

import android.os.SystemClock;

/**
 * Measures when the device booted: the wall-clock time less the time since boot.
 */
public final class TimeProbe {

    public long result = -1;

    public void measure() {
        result = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public long getResult() {
        return result;
    }
}
