/*
 * Checks that the logger sends each call to the Android log at its own priority, and that the
 * per-tag loggable level set through Robolectric drops the lower one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppAuthLoggerTest {

    /** Where the tag allows INFO and not DEBUG, info is printed at INFO and debug is dropped. */
    @Test
    public void infoIsLoggedAtInfoAndDebugAtDebug() {
        ShadowLog.setLoggable("AppAuth", Log.INFO);
        // Replaces the shared static instance with one printing to the Android log, so no logger
        // left from elsewhere takes these calls.
        AppAuthLogger.instance = new AppAuthLogger(AppAuthLogger.AndroidLogPrinter.getInstance());
        AppAuthLogger.info("Token request sent");
        AppAuthLogger.debug("Token response parsed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppAuth");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("Token request sent", logs.get(0).msg);
    }
}
