package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

/**
 * Keeps the app's device security on the "what's new" screens as on its own: autofill off and the
 * multi-window state noted on creation, the masking screen and the single sign-on check on each
 * resume and new intent, and the clipboard through the app's interceptor.
 */
public class PasscodeCallback implements ActivityLifecycleHook {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        DeviceSecurityHandler.getInstance().onActivityCreated(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        DeviceSecurityHandler.getInstance().onNewIntent(intent, activity);
    }

    @Override
    public void onPause(Activity activity) {
        FileLogger.logDebug(LogTag.of(activity), "onPause");
    }

    @Override
    public void onResume(Activity activity) {
        DeviceSecurityHandler.getInstance().handleResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        FileLogger.logDebug(LogTag.of(activity), "onDestroy");
    }

    @Override
    public void onActionModeStarted(Activity activity, ActionMode mode) {
        DeviceSecurityHandler.getInstance().filterActionModeMenu(mode.getMenu(), activity, new java.util.ArrayList<String>(0));
    }

    @Override
    public void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode) {
        DeviceSecurityHandler.setInMultiWindowMode(isInMultiWindowMode);
    }

    @Override
    public void onUserInteraction(Activity activity) {
        DeviceSecurityHandler.startMaskingActivity(activity);
    }

    @Override
    public Object wrapSystemService(Activity activity, Object service, String name) {
        return DeviceSecurityHandler.getInstance().wrapSystemService(service, activity, name);
    }
}
