package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.zalrenex.maas360.android.maas360whatsnew.ui.WhatsNewActivity;

import java.io.InputStream;
import java.util.Iterator;

/**
 * Shows the "what's new" screens once for each version of the app's what's-new document (the raw
 * resource whats_new, read by {@link WhatsNewModel}), with the entries whose conditions still
 * hold. The request names the screen's theme, the intent to go on with afterwards and the hook
 * that keeps the app's rules on the screen while it shows.
 */
public class PermissionRegistry {
    public static final String TAG = "PermissionRegistry";

    public static final String PREFERENCES = "com.zalrenex.maas360.whatsnew";
    public static final String KEY_SHOWN_VERSION = "shownVersion";

    public static PermissionRegistry instance;

    public final Context context;
    public ActivityLifecycleHook lifecycleHook;

    public static class Config {
        public final int theme;
        public String appName;
        public Intent finishIntent;

        public Config(int theme) {
            this.theme = theme;
        }

        public int getTheme() {
            return theme;
        }

        public String getAppName() {
            return appName;
        }

        public Intent getFinishIntent() {
            return finishIntent;
        }
    }

    public static class Request extends Config {
        public final ActivityLifecycleHook hook;

        public Request(ActivityLifecycleHook hook, int theme) {
            super(theme);
            this.hook = hook;
        }

        /**
         * The intent started when the screens are done.
         */
        public void setIntent(Intent intent) {
            this.finishIntent = intent;
        }
    }

    public PermissionRegistry(Context context) {
        this.context = context;
    }

    public static synchronized PermissionRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @param force show even when this version was shown before
     * @return true when the screens were started, so the caller leaves it to them
     */
    public boolean showIfNeeded(Request request, boolean force) {
        WhatsNewModel model = loadModel();
        if (model == null) {
            return false;
        }
        if (!force && model.getVersion() <= getPreferences().getInt(KEY_SHOWN_VERSION, 0)) {
            return false;
        }
        getPreferences().edit().putInt(KEY_SHOWN_VERSION, model.getVersion()).apply();
        removeUnmet(model.getFeatureEntries().iterator());
        removeUnmet(model.getPermissionEntries().iterator());
        if (model.getFeatureEntries().isEmpty() && model.getPermissionEntries().isEmpty()) {
            FileLogger.logInfo(TAG, "Nothing new applies for version " + model.getVersion());
            return false;
        }
        lifecycleHook = request.hook;
        Intent intent = WhatsNewActivity.createIntent(context, request, model);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (request.getFinishIntent() != null && !(context instanceof Activity)) {
            request.getFinishIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public final void removeUnmet(Iterator<? extends WhatsNewEntry> entries) {
        while (entries.hasNext()) {
            WhatsNewCondition condition = WhatsNewRegistry.getInstance(context).getCondition(entries.next().getConditionId());
            if (condition != null && !condition.isMet()) {
                entries.remove();
            }
        }
    }

    /**
     * @return the app's what's-new document, or null when it has none or it can't be read
     */
    public WhatsNewModel loadModel() {
        int id = context.getResources().getIdentifier("whats_new", "raw", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try (InputStream is = context.getResources().openRawResource(id)) {
            return new WhatsNewModel(context, is);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to read what's new");
            return null;
        }
    }

    public ActivityLifecycleHook getLifecycleHook() {
        return lifecycleHook;
    }

    public Bitmap getBrandingBitmap() {
        return BrandingIconCache.getIcon("brandedAndroidEmailShortcutIcon");
    }

    /**
     * The screens are done: their hook is let go.
     */
    public void reset() {
        lifecycleHook = null;
    }

    /**
     * Forgets which version was shown, so the screens show again with the next request.
     */
    public void reload() {
        getPreferences().edit().remove(KEY_SHOWN_VERSION).apply();
    }
}
