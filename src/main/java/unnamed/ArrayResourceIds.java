/*
 * Declares integer ids for array resources as compile-time constants. Code passes these ids where
 * an array resource is expected, so each value must match the generated resource table entry of
 * the same name.
 */
package unnamed;

public final class ArrayResourceIds {
    /**
     * The values rise with the declaration order but are not contiguous: this one is followed by
     * 2130903041 and then 2130903044, so a gap of two ids lies between them.
     */
    public static final int account_settings_attachment_restric_size_entries = 2130903040;
    public static final int account_settings_attachment_restric_size_values = 2130903041;
    /**
     * Each frequency entries constant is exactly three below its values counterpart. For example,
     * 2130903044 for the plain entries and 2130903047 for the plain values.
     */
    public static final int account_settings_check_frequency_entries = 2130903044;
    public static final int account_settings_check_frequency_entries_battery_saver = 2130903045;
    public static final int account_settings_check_frequency_entries_push = 2130903046;
    public static final int account_settings_check_frequency_values = 2130903047;
    public static final int account_settings_check_frequency_values_battery_saver = 2130903048;
    public static final int account_settings_check_frequency_values_push = 2130903049;
    /**
     * Here each list is followed by its with_default variant one id higher, so the four mail
     * window ids run from 2130903050 to 2130903053 without a gap.
     */
    public static final int account_settings_mail_window_entries = 2130903050;
    public static final int account_settings_mail_window_entries_with_default = 2130903051;
    public static final int account_settings_mail_window_values = 2130903052;
    public static final int account_settings_mail_window_values_with_default = 2130903053;
    public static final int account_settings_notify_entries = 2130903054;
    public static final int account_settings_notify_values = 2130903055;
    public static final int account_settings_vibrate_when_entries = 2130903056;
    public static final int account_settings_vibrate_when_values = 2130903057;
    /**
     * The ids jump from 2130903057 to 2130903062 here, skipping four values, so ids cannot be
     * derived by counting lines.
     */
    public static final int combined_view_account_colors = 2130903062;
    public static final int common_nicknames = 2130903063;
    public static final int emailAddressTypes = 2130903068;
    public static final int general_preference_delete_auto_advance_entries = 2130903069;
    public static final int general_preference_delete_auto_advance_values = 2130903070;
    public static final int general_preference_email_view_scroll_entries = 2130903071;
    public static final int general_preference_email_view_scroll_values = 2130903072;
    public static final int general_preference_reply_auto_advance_entries = 2130903073;
    public static final int general_preference_reply_auto_advance_values = 2130903074;
    /**
     * Four text zoom ids sit side by side, 2130903075 to 2130903078, with the size and summary
     * arrays placed between the entries and the values.
     */
    public static final int general_preference_text_zoom_entries = 2130903075;
    public static final int general_preference_text_zoom_size = 2130903076;
    public static final int general_preference_text_zoom_summary_array = 2130903077;
    public static final int general_preference_text_zoom_values = 2130903078;
    public static final int highlighted_mailbox_display_icons = 2130903079;
    public static final int imAddressTypes = 2130903080;
    public static final int imProtocols = 2130903081;
    public static final int listEmailSwipeAction = 2130903082;
    public static final int listEmailSwipeActionId = 2130903083;
    public static final int mailbox_display_icons = 2130903084;
    public static final int mailbox_display_names = 2130903085;
    public static final int organizationTypes = 2130903087;
    public static final int phoneTypes = 2130903089;
    public static final int postalAddressTypes = 2130903090;
    public static final int postpone_prompt_by_days_options = 2130903091;
    public static final int postpone_prompt_by_hours_options = 2130903092;
    /**
     * A larger gap, from 2130903092 to 2130903113, comes before this constant.
     */
    public static final int search_view_columns = 2130903113;
    public static final int smime_certificate_revocation_state_array = 2130903114;
    public static final int snooze_action_columns = 2130903115;
    public static final int sort_order_options = 2130903118;
    public static final int subject_lengths = 2130903119;
    /**
     * The last four constants form two entries and values pairs with consecutive ids, ending at
     * 2130903126.
     */
    public static final int unstable_network_frequency_entries = 2130903123;
    public static final int unstable_network_frequency_values = 2130903124;
    public static final int unstable_network_revert_entries = 2130903125;
    public static final int unstable_network_revert_values = 2130903126;
}
