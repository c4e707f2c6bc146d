package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stands in for the app store's in-app update component (the store's update service that the
 * update manager binds). This host has no store: its update manager reports no update, and starts
 * no update flow.
 */
public class AppComponent {
    public static final AppComponent INSTANCE = new AppComponent();

    public final UpdateManager updateManager = new UpdateManager() {
        @Override
        public Task<UpdateInfo> getUpdateInfoTask() {
            return Tasks.forResult(new UpdateInfo(UpdateInfo.UPDATE_NOT_AVAILABLE, false, false));
        }

        @Override
        public boolean startUpdateFlow(UpdateInfo info, int type, Activity activity, int requestCode) {
            return false;
        }
    };

    public static AppComponent from(Context context) {
        return INSTANCE;
    }

    public UpdateManager getUpdateManager() {
        return updateManager;
    }
}
