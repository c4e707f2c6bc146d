/*
 * Holds int constants for menus: nineteen get literal values at declaration and twelve are blank
 * finals assigned in the static block below, and all thirty-one values are distinct.
 */
package unnamed;

/**
 * A class defining ID constants for menus.
 */
public final class MenuIds {

    /**
     * Constants initialized with a literal are compile-time constants, so code that uses them
     * embeds the value when it is compiled; changing one means recompiling its users.
     */
    public static final int account_settings_add_account_option = 2131689472;
    /**
     * This is a blank final assigned only in the static block, so it is not a constant expression:
     * it cannot serve as a switch case label, and its value is read at run time.
     */
    public static final int call_details_cab;

    public static final int call_log_options = 2131689476;
    public static final int message_list_fragment_cab_options = 2131689496;
    public static final int email_filter_menu = 2131689487;
    public static final int email_auto_sync_menu = 2131689486;
    public static final int oof_menu = 2131689502;
    public static final int search_in_email_menu = 2131689507;

    public static final int edit_contact;
    public static final int edit_group;


    public static final int phone_favorite_options = 2131689504;

    public static final int view_contact;
    public static final int view_group;
    public static final int people_options;
    public static final int contact_picker_options;
    public static final int email_picker_options;
    public static final int group_source;
    public static final int contact_group_detail;

    public static final int star;
    public static final int call_details_options;
    public static final int certificate_list_menu = 2131689478;
    public static final int certificate_context_menu = 2131689477;
    public static final int event_info_attendee_actions = 2131689489;
    public static final int email_activity_options = 2131689485;
    public static final int rich_text_save_menu = 2131689505;

    public static final int message_compose_option = 2131689494;
    public static final int message_list_fragment_option = 2131689497;

    public static final int message_header_overflow_menu = 2131689495;
    public static final int file_message_view_fragment_options = 2131689491;
    public static final int message_view_fragment_option = 2131689499;
    public static final int message_view_fragment_clipboard = 2131689498;


    static {
        // Each blank final must be assigned exactly once here, or the class will not compile.
        call_details_cab = 2131689474;
        call_details_options = 2131689475;
        contact_group_detail = 2131689479;
        contact_picker_options = 2131689480;
        edit_contact = 2131689481;
        edit_group = 2131689482;
        email_picker_options = 2131689488;
        group_source = 2131689492;
        people_options = 2131689503;
        star = 2131689510;
        view_contact = 2131689513;
        view_group = 2131689514;
    }
}
