/*
 * Holds int constants, one per name, for other code to look up. Most take their value in the
 * declaration; six are blank finals given their values in the static initializer. The values rise
 * in declaration order, mostly by one, with a few numbers skipped.
 */
package unnamed;

/**
 * Defines string identifiers for string and quantity resources.
 */
public final class PluralIds2 {

    /**
     * The sequence starts at 2131820550 and steps by one per field until a gap appears; not every
     * number in the range has a field.
     */
    public static final int assistant_calendar_find_results = 2131820550;

    public static final int assistant_calendar_find_results_today = 2131820551;

    public static final int assistant_contact_search_results = 2131820552;

    public static final int assistant_mail_search_results = 2131820553;

    public static final int assistant_summary_unread_mail_upcoming_events = 2131820554;

    public static final int assistant_summary_unread_mails = 2131820555;

    public static final int assistant_summary_upcoming_events = 2131820556;

    public static final int confirm_delete_selection = 2131820557;

    public static final int confirm_delete_selection_conversation = 2131820558;

    public static final int conversation_moved_toast = 2131820559;

    public static final int gal_completed_fmt = 2131820560;

    /**
     * group_list_num_contacts_in_group and group_members_count have no initializer here; the
     * static block gives them 2131820561 and 2131820562, filling the slots between
     * gal_completed_fmt at 2131820560 and joda_time_android_abbrev_in_num_days at 2131820563.
     */
    public static final int group_list_num_contacts_in_group;
    public static final int group_members_count;

    public static final int joda_time_android_abbrev_in_num_days = 2131820563;

    public static final int joda_time_android_abbrev_in_num_hours = 2131820564;

    public static final int joda_time_android_abbrev_in_num_minutes = 2131820565;

    public static final int joda_time_android_abbrev_in_num_seconds = 2131820566;

    public static final int joda_time_android_abbrev_num_days_ago = 2131820567;

    public static final int joda_time_android_abbrev_num_hours_ago = 2131820568;

    public static final int joda_time_android_abbrev_num_minutes_ago = 2131820569;

    public static final int joda_time_android_abbrev_num_seconds_ago = 2131820570;

    public static final int joda_time_android_duration_hours = 2131820571;

    public static final int joda_time_android_duration_minutes = 2131820572;

    public static final int joda_time_android_duration_seconds = 2131820573;

    public static final int joda_time_android_in_num_days = 2131820574;

    public static final int joda_time_android_in_num_hours = 2131820575;

    public static final int joda_time_android_in_num_minutes = 2131820576;

    public static final int joda_time_android_in_num_seconds = 2131820577;

    public static final int joda_time_android_num_days_ago = 2131820578;

    public static final int joda_time_android_num_hours_ago = 2131820579;

    public static final int joda_time_android_num_minutes_ago = 2131820580;

    public static final int joda_time_android_num_seconds_ago = 2131820581;

    public static final int listFoundAllContacts = 2131820582;

    /**
     * listTotalAllContacts is set to 2131820583 in the static block, between listFoundAllContacts
     * at 2131820582 and listTotalPhoneContacts at 2131820584.
     */
    public static final int listTotalAllContacts;

    public static final int listTotalPhoneContacts = 2131820584;

    public static final int merge_info = 2131820585;

    public static final int message_delete_confirm = 2131820586;

    public static final int message_deleted_toast = 2131820587;

    public static final int message_deleting_toast = 2131820588;

    public static final int message_moved_toast = 2131820589;

    public static final int message_view_attachment_bytes = 2131820590;

    public static final int message_view_attachment_gigabytes = 2131820591;

    public static final int message_view_attachment_kilobytes = 2131820592;

    public static final int message_view_attachment_megabytes = 2131820593;

    public static final int message_view_attachments_header = 2131820594;

    public static final int message_view_selected_message_count = 2131820595;

    public static final int message_view_show_attachments_action = 2131820596;

    /**
     * move_messages is 2131820598, so 2131820597 has no field; 2131820600 is likewise skipped
     * between mtrl_badge_content_description and notification_new_multi_account_fmt.
     */
    public static final int move_messages = 2131820598;

    public static final int mtrl_badge_content_description = 2131820599;

    public static final int notification_new_multi_account_fmt = 2131820601;

    public static final int notification_new_one_account_fmt = 2131820602;

    public static final int notification_voicemail_title = 2131820603;

    /**
     * num_contacts_in_group is set to 2131820604 in the static block, between
     * notification_voicemail_title at 2131820603 and num_groups_in_account at 2131820605.
     */
    public static final int num_contacts_in_group;

    public static final int num_groups_in_account = 2131820605;

    public static final int number_of_accounts = 2131820606;

    public static final int number_of_attachments = 2131820607;

    public static final int picker_combined_view_account_count = 2131820608;

    /**
     * The value jumps from 2131820608 to 2131820614 here, leaving five numbers without a field.
     */
    public static final int resize_dialog_title = 2131820614;

    /**
     * searchFoundContacts gets 2131820615 in the static block; 2131820618 is then skipped before
     * vcf_import_completed receives 2131820619.
     */
    public static final int searchFoundContacts;

    public static final int self_status_busy_local = 2131820616;

    public static final int send_as_attachment_dialog_message = 2131820617;

    public static final int vcf_import_completed;

    static {
        // Because these six are assigned here rather than in their declarations, they are not
        // compile-time constants: other classes read them at run time after this class
        // initializes, and they cannot serve as switch case labels. The initialized fields are
        // constants whose values get compiled into the code that uses them, so changing one
        // requires recompiling those users.
        group_list_num_contacts_in_group = 2131820561;
        group_members_count = 2131820562;
        listTotalAllContacts = 2131820583;
        num_contacts_in_group = 2131820604;
        searchFoundContacts = 2131820615;
        vcf_import_completed = 2131820619;
    }
}
