/*
 * Holds int string resource ids for call notification actions and texts and for the status bar
 * overflow label, to pass to getString or setText. Each must equal the id assigned when the
 * resources were built.
 */
package unnamed;

public final class NotificationStringIds {
    public static final int call_notification_answer_action = 2131952122;

    public static final int call_notification_answer_video_action = 2131952123;

    public static final int call_notification_decline_action = 2131952124;

    public static final int call_notification_hang_up_action = 2131952125;

    public static final int call_notification_incoming_text = 2131952126;

    public static final int call_notification_ongoing_text = 2131952127;

    public static final int call_notification_screening_text = 2131952128;

    public static final int status_bar_notification_info_overflow = 2131954131;
}
