/*
 * Holds a string, null until assigned, whose getter reads it under the instance lock.
 */
package unnamed;

import android.content.Context;

public class SyncStringHolder {
    public String value;

    public SyncStringHolder(Context context) {
    }

    public synchronized String getValue() {
        return value;
    }
}
