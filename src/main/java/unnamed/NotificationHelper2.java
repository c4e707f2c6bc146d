/*
 * Posts and cancels Android notifications under a system tag built as type or type:tag, and
 * records each posted tag and id per type in the static activeNotifications map. notify posts
 * first and then records the key; cancel removes the system notification first and then the
 * record. cancelAllOfType cancels only what was recorded for that type, while a null type clears
 * every record and calls NotificationManager.cancelAll. The map is touched only inside
 * synchronized static methods, which lock on the class.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class NotificationHelper2 {
    public static final String TAG = NotificationHelper2.class.getSimpleName();
    /**
     * Keyed by type. A type stays mapped to an empty set after removeActive takes out its last
     * key.
     */
    public static final HashMap<String, Set<NotificationKey>> activeNotifications =
            new HashMap<String, Set<NotificationKey>>();
    public static void cancel(NotificationManager nm, String type, int id) {
        cancel(nm, type, null, id);
    }

    public static void cancel(NotificationManager nm, String type, String tag, int id) {
        FileLogger.logInfo(TAG, "cancel type=", type, " tag=", tag, " id=" + id);
        // For example, type chat with tag 42 gives chat:42, and a null tag gives just chat; this
        // matches the tag that cancelActiveOfType rebuilds.
        String systemTag = type + ((tag != null) ? (":" + tag) : "");
        nm.cancel(systemTag, id);
        removeActive(type, tag, id);
    }

    public static void cancelAll(NotificationManager nm) {
        FileLogger.logInfo(TAG, "cancelAll");
        cancelAllOfType(nm, null);
    }

    public static void cancelAllOfType(NotificationManager nm, String type) {
        FileLogger.logInfo(TAG, "cancelAll type=", type);
        cancelActiveOfType(nm, type);
    }
    /**
     * TargetApi only silences lint, so callers must check the SDK level themselves before calling.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(NotificationManager nm, String id,
                                     String tag, int importance) {
        nm.createNotificationChannel(NotificationChannelFactory.create(id, tag, importance));
    }
    public static void notify(NotificationManager nm, String type, int id,
                              Notification notification) {
        notify(nm, type, null, id, notification);
    }
    public static void notify(NotificationManager nm, String type, String tag, int id,
                              Notification notification) {
        FileLogger.logInfo(TAG, "notify type=", type, " tag=", tag, " id=" + id);
        String systemTag = type + ((tag != null) ? (":" + tag) : "");
        nm.notify(systemTag, id, notification);
        addActive(type, tag, id);
    }
    public static synchronized void addActive(String type, String tag, int id) {
        // Creates the set on first use for a type. Adding the same tag and id again leaves the set
        // unchanged.
        Set<NotificationKey> active = activeNotifications.get(type);
        if (active == null) {
            active = new HashSet<NotificationKey>();
        }
        active.add(new NotificationKey(tag, id));
        activeNotifications.put(type, active);
    }

    /**
     * Tag and id are public and mutable, but they must not change while the key sits in a set,
     * because hashCode depends on both.
     */
    public static class NotificationKey {
        public String tag;
        public int id;

        public NotificationKey(String tag, int id) {
            this.tag = tag;
            this.id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof NotificationKey))
                return false;

            final NotificationKey other = (NotificationKey) obj;

            // Keys are equal when the ids match and the tags are either both null or equal
            // strings.
            return (id == other.id) &&
                    ((tag == null && other.tag == null) ||
                            ((tag != null && other.tag != null) && tag.equals(other.tag)));
        }

        @Override
        public int hashCode() {
            // A null tag hashes as the string null:id, so equal keys always get equal hashes.
            return (tag + ":" + id).hashCode();
        }
    }
    public static synchronized void removeActive(String type, String tag, int id) {
        Set<NotificationKey> active = activeNotifications.get(type);
        if (active != null) {
            active.remove(new NotificationKey(tag, id));
            activeNotifications.put(type, active);
        }
    }

    public static synchronized void cancelActiveOfType(NotificationManager nm, String type) {
        if (type == null) {
            activeNotifications.clear();
            nm.cancelAll();
            return;
        }

        Set<NotificationKey> active = activeNotifications.get(type);
        if (active != null) {
            // Rebuilds, for each recorded key, the same system tag that notify used.
            for (NotificationKey key : active) {
                if (key.tag != null) {
                    nm.cancel(type + ":" + key.tag, key.id);
                } else {
                    nm.cancel(type, key.id);
                }
            }
            activeNotifications.remove(type);
        }
    }
}
