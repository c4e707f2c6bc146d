package unnamed;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Coalesces bursts of events (e.g. content changes) into one call of the callback on the handler.
 * The wait starts at MIN_TIMEOUT and doubles, up to MAX_TIMEOUT, while events keep arriving within
 * it; after a quiet period it falls back to MIN_TIMEOUT.
 */
public class Throttle {
    public static final long MIN_TIMEOUT = 150;
    public static final long MAX_TIMEOUT = 2500;

    public final String name;
    public final Runnable callback;
    public final Handler handler;
    public long timeout = MIN_TIMEOUT;
    public long lastEventTime;
    public boolean scheduled;

    public final Runnable fire = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            callback.run();
        }
    };

    public Throttle(String name, Runnable callback, Handler handler) {
        this.name = name;
        this.callback = callback;
        this.handler = handler;
    }

    public void onEvent() {
        long now = SystemClock.uptimeMillis();
        if (now - lastEventTime <= timeout) {
            timeout = Math.min(timeout * 2, MAX_TIMEOUT);
        } else {
            timeout = MIN_TIMEOUT;
        }
        lastEventTime = now;
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(fire, timeout);
        }
    }

    /**
     * Drops a callback that is waiting to run.
     */
    public void cancel() {
        handler.removeCallbacks(fire);
        scheduled = false;
    }
}
