/*
 * A single shared instance forwards each call to the matching BackEvent getter, returning the
 * touch position, gesture progress and swipe edge unchanged.
 */
package unnamed;

import android.window.BackEvent;

/**
 * Reads the platform's back gesture event (API 34).
 */
public final class BackEventAccessor {
    public static final BackEventAccessor INSTANCE = new BackEventAccessor();

    public float getTouchX(BackEvent backEvent) {
        return backEvent.getTouchX();
    }

    public float getTouchY(BackEvent backEvent) {
        return backEvent.getTouchY();
    }

    public float getProgress(BackEvent backEvent) {
        return backEvent.getProgress();
    }

    public int getSwipeEdge(BackEvent backEvent) {
        return backEvent.getSwipeEdge();
    }
}
