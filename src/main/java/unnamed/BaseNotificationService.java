/*
 * Holds a service's context, settings, flags and request code, and sends foreground-notification
 * calls to the ExpeditedJobScheduler instance obtained for its context. Subclasses override the
 * lifecycle hooks. By default onStartCommand asks for a sticky restart, and onCreate and onDestroy
 * do nothing.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public abstract class BaseNotificationService {
    public final Context context;
    public ServiceSettings settings;
    public int counter = 0;
    public int flags;
    public int requestCode;


    public BaseNotificationService(Context context) {
        this.context = context;
    }

    public final ServiceSettings getSettings() {
        return settings;
    }

    public final Context getContext() {
        return context;
    }

    public final int getFlags() {
        return flags;
    }

    /**
     * Returns the current value and then increments it, so the first call gives 0 and the second
     * gives 1.
     */
    public final int nextSequence() {
        return counter++;
    }

    /**
     * The flags argument is not stored; the flags field changes only through setFlags.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public final void setSettings(ServiceSettings settings) {
        this.settings = settings;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public final void showNotification(int id, Notification n) {
        ExpeditedJobScheduler.getInstance(context).showForeground(this, id, n);
    }

    /**
     * Passes the boolean unchanged, together with this object, to the scheduler's hideForeground.
     */
    public final void setForegroundState(boolean foreground) {
        ExpeditedJobScheduler.getInstance(context).hideForeground(this, foreground);
    }
}
