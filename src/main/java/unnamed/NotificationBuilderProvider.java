package unnamed;

import android.app.Notification;

/**
 * An interface providing access to {@link Notification.Builder NotificationBuilder}.
 */
public interface NotificationBuilderProvider {

    /**
     * Create a {@link Notification.Builder NotificationBuilder}.
     *
     * @return The created {@code NotificationBuilder}.
     */
    Notification.Builder createBuilder();
}
