package unnamed;

import android.app.Notification;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Mail notification helpers.
 */
public class EmailUtility {

    /**
     * Plays the sound of a notification that is posted again without alerting on its own.
     */
    public static void playAlert(Notification notification) {
        if (notification.sound == null) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(AppContext.getInstance(), notification.sound);
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
