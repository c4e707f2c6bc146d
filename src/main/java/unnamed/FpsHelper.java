/*
 * Exposes a shared LOCK object and forwards a Context to fps.a.
 */
package unnamed;

import android.content.Context;

import com.fps;

public class FpsHelper {
    public static final Object LOCK = new Object();

    public static void initialize(Context context) {
        fps.a(context);
    }
}
