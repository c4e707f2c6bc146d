package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's mail settings, kept in the shared preferences file "AndroidMail.Main". The settings
 * screen inflates its check boxes into the same file, so their keys ("reply",
 * "confirm_on_delete_messages", ...) are read here as they are stored; list settings are kept as
 * the index of the chosen entry under their own keys, since a list preference stores its value
 * text under its key.
 */
public class MailPreferences {

    public static final String TAG = "AccountPreferences2";

    public static final String PREFERENCES_FILE = "AndroidMail.Main";

    public static MailPreferences instance;

    public final Context context;
    public final SharedPreferences preferences;

    public MailPreferences(Context context) {
        this.context = context;
        this.preferences = getPreferences(context);
    }

    public static synchronized MailPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MailPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    // Message view and list

    public int getReplyAutoAdvance() {
        return preferences.getInt("replyAutoAdvance", 2);
    }

    public void setReplyAutoAdvance(int index) {
        preferences.edit().putInt("replyAutoAdvance", index).apply();
    }

    public int getAutoAdvance() {
        return preferences.getInt("autoAdvance", 2);
    }

    public void setAutoAdvance(int index) {
        preferences.edit().putInt("autoAdvance", index).apply();
    }

    /**
     * Index into the text sizes, 2 being normal.
     */
    public int getTextZoom() {
        return preferences.getInt("textZoom", 2);
    }

    public void setTextZoom(int index) {
        preferences.edit().putInt("textZoom", index).apply();
    }

    /**
     * 0 pages through messages horizontally, 1 scrolls vertically.
     */
    public int getEmailViewScroll() {
        return preferences.getInt("emailViewScroll", 0);
    }

    public void setEmailViewScroll(int index) {
        preferences.edit().putInt("emailViewScroll", index).apply();
    }

    /**
     * The swipe action as the settings list shows it (the text of action_read, action_flag or
     * action_move).
     */
    public String getSwipeAction() {
        return preferences.getString("email_list_swipe_action", context.getString(R.string.action_read));
    }

    public void setSwipeAction(String action) {
        preferences.edit().putString("email_list_swipe_action", action).apply();
    }

    /**
     * The swipe action by the name of its string: "action_read", "action_flag" or "action_move".
     */
    public String getMailAction() {
        String action = getSwipeAction();
        if (context.getString(R.string.action_flag).equals(action)) {
            return "action_flag";
        } else if (context.getString(R.string.action_move).equals(action)) {
            return "action_move";
        }
        return "action_read";
    }

    public int getSortOrder() {
        return preferences.getInt("sortOrder", 0);
    }

    public void setSortOrder(int sortOrder) {
        preferences.edit().putInt("sortOrder", sortOrder).apply();
    }

    public boolean isConversationMode() {
        return preferences.getBoolean("enable_conversation_view", true);
    }

    public void setConversationViewEnabled(boolean enabled) {
        preferences.edit().putBoolean("enable_conversation_view", enabled).apply();
    }

    public boolean isRichTextEditorEnabled() {
        return preferences.getBoolean("enable_rich_text_editor", true);
    }

    public void setRichTextEditorEnabled(boolean enabled) {
        preferences.edit().putBoolean("enable_rich_text_editor", enabled).apply();
    }

    public boolean isConfirmDeleteEnabled() {
        return preferences.getBoolean("confirm_on_delete_messages", true);
    }

    public void setConfirmDeleteEnabled(boolean enabled) {
        preferences.edit().putBoolean("confirm_on_delete_messages", enabled).apply();
    }

    public boolean isReplyAllEnabled() {
        return preferences.getBoolean("reply", false);
    }

    public void setReplyAllEnabled(boolean enabled) {
        preferences.edit().putBoolean("reply", enabled).apply();
    }

    public boolean isSenderImageEnabled() {
        return preferences.getBoolean("sender_image", true);
    }

    public void setSenderImageEnabled(boolean enabled) {
        preferences.edit().putBoolean("sender_image", enabled).apply();
    }

    public boolean isUnstableNetworkDetectionEnabled() {
        return preferences.getBoolean("unstable_network_detection", true);
    }

    public void setUnstableNetworkDetectionEnabled(boolean enabled) {
        preferences.edit().putBoolean("unstable_network_detection", enabled).apply();
    }

    public boolean isShowMimeMessageOptionEnabled() {
        return preferences.getBoolean("show_mime_message_option", false);
    }

    public void setShowMimeMessageOptionEnabled(boolean enabled) {
        preferences.edit().putBoolean("show_mime_message_option", enabled).apply();
    }

    public boolean isNativeDialerCallsAllowed() {
        return preferences.getBoolean("allow_calls_from_native_dialer", false);
    }

    public void setNativeDialerCallsAllowed(boolean allowed) {
        preferences.edit().putBoolean("allow_calls_from_native_dialer", allowed).apply();
    }

    /**
     * The account status dialog is offered when unstable network detection is on and the account
     * has kept failing for more than half an hour.
     */
    public boolean shouldShowStatus(Context context, EmailAccount account) {
        return isUnstableNetworkDetectionEnabled() && account.hasExcessiveErrors();
    }

    // Senders whose network images are shown

    public boolean isAlwaysShowImagesSender(String address) {
        return address != null && getTrustedSenders().contains(address.toLowerCase(Locale.US));
    }

    public void addAlwaysShowImagesSender(String address) {
        if (address == null) {
            return;
        }
        Set<String> senders = new HashSet<String>(getTrustedSenders());
        senders.add(address.toLowerCase(Locale.US));
        preferences.edit().putStringSet("trustedSenders", senders).apply();
    }

    public void clearTrustedSenders() {
        preferences.edit().remove("trustedSenders").apply();
    }

    public Set<String> getTrustedSenders() {
        return preferences.getStringSet("trustedSenders", new HashSet<String>());
    }

    // Image resizing of attachments, in pixels

    /**
     * The threshold for inline images.
     */
    public int maxFileSize() {
        return preferences.getInt("inlineResizeThreshold", 500);
    }

    public void setInlineResizeThreshold(int threshold) {
        preferences.edit().putInt("inlineResizeThreshold", threshold).apply();
    }

    /**
     * The threshold for attached images.
     */
    public int maxAttachmentCount() {
        return preferences.getInt("resizeThreshold", 5000);
    }

    public void setResizeThreshold(int threshold) {
        preferences.edit().putInt("resizeThreshold", threshold).apply();
    }

    // Accounts and sync

    public long getLastUsedAccountId() {
        return preferences.getLong("lastAccountUsed", -1);
    }

    public void setLastUsedAccountId(long accountId) {
        preferences.edit().putLong("lastAccountUsed", accountId).apply();
    }

    /**
     * Battery saver applies while the regular sync is off; the battery saver settings turn it off
     * when an account moves to the battery saver interval.
     */
    public boolean isBatterySaverEnabled() {
        return !preferences.getBoolean("syncEnabled", false);
    }

    public void setSyncEnabled(boolean enabled) {
        preferences.edit().putBoolean("syncEnabled", enabled).apply();
    }

    // Notices on the message list

    public boolean isBatteryNoticeDismissed() {
        return preferences.getBoolean("batteryNoticeDismissed", false);
    }

    public void setBatteryNoticeDismissed(boolean dismissed) {
        preferences.edit().putBoolean("batteryNoticeDismissed", dismissed).apply();
    }

    public boolean isNotificationNoticeDismissed() {
        return preferences.getBoolean("notificationNoticeDismissed", false);
    }

    public void setNotificationNoticeDismissed(boolean dismissed) {
        preferences.edit().putBoolean("notificationNoticeDismissed", dismissed).apply();
    }

    public boolean isExactAlarmNoticeDismissed() {
        return preferences.getBoolean("exactAlarmNoticeDismissed", false);
    }

    public void setExactAlarmNoticeDismissed(boolean dismissed) {
        preferences.edit().putBoolean("exactAlarmNoticeDismissed", dismissed).apply();
    }

    // Database upgrades (written with commit: the upgrade may be followed by a process end)

    public boolean isConversationBuildRequired() {
        return preferences.getBoolean("conversationBuildRequired", false);
    }

    public void setConversationBuildRequired(boolean required) {
        preferences.edit().putBoolean("conversationBuildRequired", required).commit();
    }

    public void setConversationBuildSucceeded(boolean succeeded) {
        preferences.edit().putBoolean("conversationBuildSucceeded", succeeded).commit();
    }

    public void setConversationsFirstTimeSyncDone(boolean done) {
        preferences.edit().putBoolean("conversationsFirstTimeSyncDone", done).commit();
    }

    public String getPreUpgradeAccountSettings() {
        return preferences.getString("preUpgradeAccountSettings", null);
    }

    public void setPreUpgradeAccountSettings(String settings) {
        preferences.edit().putString("preUpgradeAccountSettings", settings).commit();
    }

    public boolean isUpdateAttachmentRequired() {
        return preferences.getBoolean("updateAttachmentRequired", false);
    }

    public void setUpdateAttachmentRequired(boolean required) {
        preferences.edit().putBoolean("updateAttachmentRequired", required).commit();
    }

    public void setAttachmentFlagUpdateDone(boolean done) {
        preferences.edit().putBoolean("attachmentFlagUpdateDone", done).commit();
    }
}
