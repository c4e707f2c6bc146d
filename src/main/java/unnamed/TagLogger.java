package unnamed;

import android.util.Log;

/**
 * Writes messages to the platform log under one tag.
 */
public final class TagLogger {
    public final String tag;

    public TagLogger(String tag) {
        this.tag = tag;
    }

    public void write(String message) {
        Log.d(tag, message);
    }
}
