package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports a failure that is worked around.
 */
public final class LogUtils {

    public static void log(String message, Throwable t) {
        Logger.getLogger(LogUtils.class.getName()).log(Level.WARNING, message, t);
    }
}
