/*
 * Holds the integer IDs of the app's string-array resources, one constant per array name. Every ID
 * has 0x7f in the package byte and 0x03 in the type byte, so only the low 16 bits differ. The
 * class has no methods; code passes these values to resource lookups. Several names are also
 * declared in ArrayResourceIds4 as decimal literals with the same values, so the two lists must
 * change together.
 */
package unnamed;

/**
 * Android resource IDs: 0x7f is the app package, the next byte is the resource type, and the low
 * 16 bits are the entry index. Because these are static final ints, the compiler inlines them into
 * callers, so a changed value needs every user recompiled. The values must match the packaged
 * resource table, or lookups return the wrong array or fail.
 */
public final class ArrayResourceIds5 {
    /**
     * Entry indices run in name order but are not contiguous, so never derive one ID from another
     * by offset.
     */
    public static final int account_settings_attachment_restric_size_entries = 0x7f030000;
    /**
     * This is the first pair: entries at index 0x00 and values at 0x01, which give decimal
     * 2130903040 and 2130903041, since 0x7f030000 is 2130903040.
     */
    public static final int account_settings_attachment_restric_size_values = 0x7f030001;
    public static final int account_settings_calendar_window_entries = 0x7f030002;
    public static final int account_settings_calendar_window_values = 0x7f030003;
    public static final int account_settings_check_frequency_entries = 0x7f030004;
    public static final int account_settings_check_frequency_entries_battery_saver = 0x7f030005;
    public static final int account_settings_check_frequency_entries_push = 0x7f030006;
    public static final int account_settings_check_frequency_values = 0x7f030007;
    public static final int account_settings_check_frequency_values_battery_saver = 0x7f030008;
    public static final int account_settings_check_frequency_values_push = 0x7f030009;
    public static final int account_settings_mail_window_entries = 0x7f03000a;
    public static final int account_settings_mail_window_entries_with_default = 0x7f03000b;
    public static final int account_settings_mail_window_values = 0x7f03000c;
    public static final int account_settings_mail_window_values_with_default = 0x7f03000d;
    public static final int account_settings_notify_entries = 0x7f03000e;
    public static final int account_settings_notify_values = 0x7f03000f;
    public static final int account_settings_vibrate_when_entries = 0x7f030010;
    public static final int account_settings_vibrate_when_values = 0x7f030011;
    public static final int availability = 0x7f030012;
    public static final int availability_values = 0x7f030013;
    public static final int buttons_list = 0x7f030014;
    public static final int change_response_labels = 0x7f030015;
    /**
     * Index 0x16 is 22, so the value is 2130903040 + 22 = 2130903062, the decimal that
     * ArrayResourceIds4 gives the same name; a change here must be made there as well.
     */
    public static final int combined_view_account_colors = 0x7f030016;
    /**
     * Index 0x17 gives 2130903063, matching ArrayResourceIds4.
     */
    public static final int common_nicknames = 0x7f030017;
    /**
     * Index 0x18 is absent here.
     */
    public static final int delete_repeating_labels = 0x7f030019;
    public static final int delete_repeating_labels_no_selected = 0x7f03001a;
    public static final int delete_repeating_values = 0x7f03001b;
    /**
     * Index 0x1c is 28, giving 2130903068 as in ArrayResourceIds4. Because 0x18 is absent, this ID
     * is five past common_nicknames although only three names sit between them.
     */
    public static final int emailAddressTypes = 0x7f03001c;
    public static final int general_preference_delete_auto_advance_entries = 0x7f03001d;
    public static final int general_preference_delete_auto_advance_values = 0x7f03001e;
    public static final int general_preference_email_view_scroll_entries = 0x7f03001f;
    public static final int general_preference_email_view_scroll_values = 0x7f030020;
    public static final int general_preference_reply_auto_advance_entries = 0x7f030021;
    public static final int general_preference_reply_auto_advance_values = 0x7f030022;
    public static final int general_preference_text_zoom_entries = 0x7f030023;
    public static final int general_preference_text_zoom_size = 0x7f030024;
    public static final int general_preference_text_zoom_summary_array = 0x7f030025;
    public static final int general_preference_text_zoom_values = 0x7f030026;
    public static final int highlighted_mailbox_display_icons = 0x7f030027;
    /**
     * 0x28 is 40, giving 2130903080, and imProtocols next at 0x29 gives 2130903081; both equal
     * their decimals in ArrayResourceIds4.
     */
    public static final int imAddressTypes = 0x7f030028;
    public static final int imProtocols = 0x7f030029;
    public static final int listEmailSwipeAction = 0x7f03002a;
    public static final int listEmailSwipeActionId = 0x7f03002b;
    public static final int mailbox_display_icons = 0x7f03002c;
    public static final int mailbox_display_names = 0x7f03002d;
    public static final int ordinal_labels = 0x7f03002e;
    /**
     * 0x2f is 47, giving 2130903087, as in ArrayResourceIds4.
     */
    public static final int organizationTypes = 0x7f03002f;
    /**
     * Index 0x30 is absent here.
     */
    public static final int phoneTypes = 0x7f030031;
    /**
     * phoneTypes at 0x31 (2130903089) and this entry at 0x32 (2130903090) both match
     * ArrayResourceIds4. Because 0x30 is absent, phoneTypes is two past organizationTypes.
     */
    public static final int postalAddressTypes = 0x7f030032;
    /**
     * This entry and the next, at 0x33 and 0x34, give 2130903091 and 2130903092, which
     * ArrayResourceIds4 repeats.
     */
    public static final int postpone_prompt_by_days_options = 0x7f030033;
    public static final int postpone_prompt_by_hours_options = 0x7f030034;
    public static final int preferences_default_reminder_labels = 0x7f030035;
    public static final int preferences_default_reminder_values = 0x7f030036;
    public static final int preferences_week_start_day_labels = 0x7f030037;
    public static final int preferences_week_start_day_values = 0x7f030038;
    public static final int preferences_workweek_start_day_labels = 0x7f030039;
    public static final int preferences_workweek_start_day_values = 0x7f03003a;
    public static final int quick_response_defaults = 0x7f03003b;
    public static final int recurrence_freq = 0x7f03003c;
    public static final int reminder_methods_labels = 0x7f03003d;
    public static final int reminder_methods_values = 0x7f03003e;
    public static final int reminder_minutes_labels = 0x7f03003f;
    public static final int reminder_minutes_values = 0x7f030040;
    public static final int repeat_by_nth_fri = 0x7f030041;
    public static final int repeat_by_nth_mon = 0x7f030042;
    public static final int repeat_by_nth_sat = 0x7f030043;
    public static final int repeat_by_nth_sun = 0x7f030044;
    public static final int repeat_by_nth_thurs = 0x7f030045;
    public static final int repeat_by_nth_tues = 0x7f030046;
    public static final int repeat_by_nth_wed = 0x7f030047;
    public static final int response_labels1 = 0x7f030048;
    public static final int search_view_columns = 0x7f030049;
    /**
     * 0x4a is 74, giving 2130903114, the last of the values that ArrayResourceIds4 repeats.
     */
    public static final int smime_certificate_revocation_state_array = 0x7f03004a;
    public static final int snooze_action_columns = 0x7f03004b;
    /**
     * Indices 0x4c and 0x4d are absent here.
     */
    public static final int sort_order_options = 0x7f03004e;
    public static final int subject_lengths = 0x7f03004f;
    /**
     * Index 0x50 is absent here.
     */
    public static final int timezone_labels = 0x7f030051;
    public static final int timezone_values = 0x7f030052;
    public static final int unstable_network_frequency_entries = 0x7f030053;
    public static final int unstable_network_frequency_values = 0x7f030054;
    public static final int unstable_network_revert_entries = 0x7f030055;
    public static final int unstable_network_revert_values = 0x7f030056;
    /**
     * 0x57, which is 87, is the highest index here. Apart from the five absent indices, the
     * entries fill 0x00 to 0x57 without gaps.
     */
    public static final int visibility = 0x7f030057;
}
