package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import java.util.Collections;
import java.util.List;

/**
 * The hooks that the app's activities pass their lifecycle events, the intents they start, their
 * menus and the system services they ask for through. The device security is checked whenever an
 * activity is created, resumed or handed a new intent. While the agent's policy disables sharing,
 * nothing is handed to an app outside the policy's whitelist: such intents are dropped and such
 * menu actions hidden, unless the screen whitelists the action.
 */
public abstract class ActivityHandler {

    public abstract void checkDeviceSecurity(Context context);

    public void onActivityCreated(Activity activity) {
        checkDeviceSecurity(activity);
    }

    public void onActivityResumed(Activity activity) {
        checkDeviceSecurity(activity);
    }

    public void onNewIntent(Intent intent, Activity activity) {
        checkDeviceSecurity(activity);
    }

    public void onCreateOptionsMenu(Menu menu, Activity activity) {
        filterActionModeMenu(menu, activity, Collections.<String>emptyList());
    }

    public void onPrepareOptionsMenu(Menu menu, Activity activity, List<String> whitelistedActions) {
        filterActionModeMenu(menu, activity, whitelistedActions);
    }

    /**
     * @return the intent to start, or null when the policy keeps it from leaving the app
     */
    public Intent filterIntent(Activity activity, Intent intent) {
        return isSharingRestricted(activity, intent, null) ? null : intent;
    }

    /**
     * @return the intents to start, or null when the policy keeps any of them from leaving the app
     */
    public Intent[] filterIntents(Activity activity, Intent[] intents) {
        for (Intent intent : intents) {
            if (filterIntent(activity, intent) == null) {
                return null;
            }
        }
        return intents;
    }

    public void filterActionModeMenu(Menu menu, Activity activity, List<String> whitelistedActions) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIntent() != null && isSharingRestricted(activity, item.getIntent(), whitelistedActions)) {
                FileLogger.logDebug(LogTag.of(this), "Sharing restricted, hiding " + item.getTitle());
                item.setVisible(false);
            }
        }
    }

    /**
     * The clipboard comes from the application, which serves it through the copy blocker; other
     * services stay the platform's.
     */
    public Object wrapSystemService(Object service, Activity activity, String name) {
        return Context.CLIPBOARD_SERVICE.equals(name) ? activity.getApplicationContext().getSystemService(name) : service;
    }

    /**
     * Whether the intent hands data (a share, a chooser, selected text) to an app outside this one
     * and the policy's whitelisted apps while the policy disables sharing.
     */
    public final boolean isSharingRestricted(Context context, Intent intent, List<String> whitelistedActions) {
        MaaS360Policy policy = AgentAppInfo.getSecurityPolicy();
        if (policy == null || !policy.isMailAttachmentSharingDisabled()) {
            return false;
        }
        String action = intent.getAction();
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)
                && !Intent.ACTION_CHOOSER.equals(action) && !Intent.ACTION_PROCESS_TEXT.equals(action)) {
            return false;
        }
        if (whitelistedActions != null && whitelistedActions.contains(action)) {
            return false;
        }
        ComponentName component = intent.getComponent();
        String target = component != null ? component.getPackageName() : intent.getPackage();
        return target == null || !(target.equals(context.getPackageName()) || policy.getWhiteListedApps().contains(target));
    }
}
