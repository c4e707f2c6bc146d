package unnamed;

import android.content.Context;

public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The application context, so a registration does not hold on to an activity; a context without
     * one is used as it is.
     */
    public static Context resolve(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }
}
