package unnamed;

import android.content.Intent;

/**
 * A launcher entry: once the app is ready it opens the section named by an app action, and goes
 * away.
 */
public class AppLauncherActivity extends SdkActivity {

    /**
     * Opens this app's MAIN entry for the given app category (for example
     * com.zalrenex.maas360.android.APP_EMAIL), which Welcome routes.
     */
    public final void launchAction(String action) {
        FileLogger.logInfo(LogTag.of(this), "Launching " + action);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(action);
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }
}
