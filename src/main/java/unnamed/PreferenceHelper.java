/*
 * Stores boolean flags in the private preference file PREFS_NAME and shows TapTargetView popups
 * anchored to a view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class PreferenceHelper {
    public static final String PREFS_NAME = "gB";

    /**
     * Save a preference
     */
    public static void savePreference(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, so this blocks until the value is
        // stored.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Check if the preference is unset
     */
    public static boolean isPreferenceUnset(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key and a stored false both count as unset, so savePreference(key, false)
        // leaves the key unset.
        return !sharedPreferences.getBoolean(key, false);
    }

    /**
     * Shows the popup on every call; this method neither reads nor writes any preference.
     */
    public static void showAnchoredPopup(String key, Activity activity, View view, String title, String content) {
        TapTarget popup = TapTarget.forView(view, title, content);
        TapTargetView.showFor(activity, popup);
    }
}
