package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.gms.tasks.Tasks;

/**
 * Whether the store has an update of the app that the user may start from the menus, and starting
 * it. The menus' "update app" item shows only while {@link Status#ok}.
 */
public class AccountStatusProvider {
    public static final String TAG = "AccountStatusProvider";
    public static final int REQUEST_CODE_UPDATE = 530;

    public static AccountStatusProvider instance;

    public final Context context;
    public volatile UpdateInfo lastInfo;

    public static class Status {
        public final boolean ok;

        public Status(boolean ok) {
            this.ok = ok;
        }
    }

    public AccountStatusProvider(Context context) {
        this.context = context;
    }

    public static synchronized AccountStatusProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStatusProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks the store and waits for its answer; call it off the main thread. ok: an update is
     * available and the flexible update is allowed for it. Null when the store did not answer.
     */
    public Status getStatus() {
        try {
            UpdateInfo info = Tasks.await(ComponentProvider.getComponent(context).getUpdateInfoTask());
            lastInfo = info;
            return new Status(info.updateAvailability() == UpdateInfo.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(0));
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Update availability could not be read");
            return null;
        }
    }

    /**
     * Starts the update of the given type (0 flexible, 1 immediate) for the update the last status
     * found; its result returns to the activity.
     */
    public void updateState(Activity activity, int type) {
        UpdateInfo info = lastInfo;
        if (info == null) {
            return;
        }
        try {
            ComponentProvider.getComponent(context).startUpdateFlow(info, type, activity, REQUEST_CODE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            FileLogger.logError(TAG, e, "Update could not be started");
        }
    }
}
