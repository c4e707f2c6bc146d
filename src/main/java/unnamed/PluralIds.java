/*
 * Holds int ids for quantity-string resources, in ascending order. All of them but
 * group_members_count are compile-time constants whose values javac copies into the classes that
 * read them. group_members_count is assigned in the static block, so it is read at run time. The
 * names shown in PluralIds2 and PluralResources carry the same values here.
 */
package unnamed;

/**
 * Integer ids for string resources. Each value must match the resource it names.
 */
public final class PluralIds {

    /**
     * The assistant ids run without a gap from 2131820550 to 2131820556.
     */
    public static final int assistant_calendar_find_results = 2131820550;
    public static final int assistant_calendar_find_results_today = 2131820551;
    public static final int assistant_contact_search_results = 2131820552;
    public static final int assistant_mail_search_results = 2131820553;
    public static final int assistant_summary_unread_mail_upcoming_events = 2131820554;
    public static final int assistant_summary_unread_mails = 2131820555;
    public static final int assistant_summary_upcoming_events = 2131820556;
    /**
     * The joda_time ids run without a gap from 2131820563 to 2131820581, nineteen values, right
     * after group_members_count at 2131820562.
     */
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
    /**
     * The values jump from 2131820581 to 2131820599, so the ids in between belong to names not
     * declared in this class.
     */
    public static final int mtrl_badge_content_description = 2131820599;
    public static final int self_status_busy_local = 2131820616;
    /**
     * Assigned in the static block, so it is not a compile-time constant: it cannot be a switch
     * case label and is read at run time rather than inlined.
     */
    public static final int group_members_count;

    static {
        // Assigned exactly once; a second assignment to a final field, or none at all, does not
        // compile.
        group_members_count = 2131820562;
    }
}
