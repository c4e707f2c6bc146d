package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the AMAPI policy from the agent through a content provider.
 */
public class AmapiPolicyReader {
    public static final String TAG = "jV";

    /**
     * Read AMAPI policy from the agent.
     *
     * @param context the application context
     * @return the policy string, or null if not available
     */
    public static String readAmapiPolicy(Context context) {
        // Queries the agent's content provider for the policy segment.
        Uri uri = Uri.parse("content://com.example.mdm.android.control.dao.provider.firstpartyappdataprovider/AMAPI_POLICY_SEGMENT");
        String json = null;

        // Only the first row is read. The cursor is closed even when the query fails, and a null
        // cursor is treated as no policy.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                json = cursor.getString(cursor.getColumnIndex("amapiPolicy"));
                // Only the policy length is logged, not its content.
                FileLogger.logInfo(TAG, "Received AMAPI policy from agent: "
                        + (json != null ? "<" + json.length() + " chars>" : "null"));
            } else {
                FileLogger.logInfo(TAG, "AMAPI policy not received from agent");
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, new String[]{e.toString(), "No AMAPI policy available due to exception"});
        }
        return json;
    }
}
