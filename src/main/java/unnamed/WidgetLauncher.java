package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * Asks the home screen to pin a widget of the app. The home screen then starts the widget's
 * configuration activity (the one its provider's widget info names) before placing it.
 */
public class WidgetLauncher {

    public static final String TAG = "WidgetLauncher";

    /**
     * @param configuration the configuration activity the provider's widget info names
     * @return whether the home screen took the request
     */
    public static boolean launch(Class<?> provider, Class<?> configuration) {
        Context context = AppContext.getContext();
        AppWidgetManager manager = context.getSystemService(AppWidgetManager.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager == null || !manager.isRequestPinAppWidgetSupported()) {
            FileLogger.logWarning(TAG, "Pinning widgets is not supported");
            return false;
        }
        FileLogger.logInfo(TAG, "Pin widget " + provider.getSimpleName() + " configured by "
                + configuration.getSimpleName());
        return manager.requestPinAppWidget(new ComponentName(context, provider), null, null);
    }
}
