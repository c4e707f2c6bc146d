package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

/**
 * Lets the app keep its own rules on a screen that it did not write: the screen hands each step
 * of its life, and each system service it looks up, to the hook.
 */
public interface ActivityLifecycleHook {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void onActionModeStarted(Activity activity, ActionMode mode);

    void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode);

    void onUserInteraction(Activity activity);

    /**
     * @return the service the screen uses in place of the one it looked up
     */
    Object wrapSystemService(Activity activity, Object service, String name);
}
