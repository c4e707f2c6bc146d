package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the start-up data the agent keeps for this app (database keys, log level) from its
 * first-party data provider.
 */
public class PlatformCheck {

    public static final String TAG = "PlatformCheck";

    /**
     * @return the key/value rows of the segment; empty when the agent has none or can't be
     * reached
     */
    public static Map<String, String> getStartUpData(Context context, String segment) {
        Map<String, String> data = new HashMap<String, String>();
        Uri uri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/"
                + segment);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, null, null, null);
            while (c != null && c.moveToNext()) {
                data.put(c.getString(c.getColumnIndex("START_UP_DATA_KEY")),
                        c.getString(c.getColumnIndex("START_UP_DATA_VALUE")));
            }
        } catch (Exception e) {
            FileLogger.logWarning(TAG, "Reading " + segment + " failed: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /**
     * Applies the settings that come with the start-up data: the agent's log level.
     */
    public static void applySettings(Map<String, String> startUpData) {
        String level = startUpData.get("MAAS_APP_LOG_LEVEL");
        if (!TextUtils.isEmpty(level)) {
            int logLevel = Integer.parseInt(level);
            FileLogger.logInfo(TAG, "Applying log level " + logLevel);
            FileLogger.setLogLevel(logLevel);
        }
    }

    /**
     * Start-up data without any database key can't open the app's databases.
     */
    public static void validate(Map<String, String> startUpData) {
        if (TextUtils.isEmpty(startUpData.get("SECURE_DB_KEY")) && TextUtils.isEmpty(startUpData.get("APP_DB_KEY"))) {
            throw new IllegalStateException("Start-up data holds no database key");
        }
        applySettings(startUpData);
    }

    /**
     * Whether the platform's default security provider serves the CMS and certificate work (it
     * does from Android P on); older platforms use BouncyCastle's ("BC").
     */
    public static boolean useDefaultProvider() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P;
    }
}
