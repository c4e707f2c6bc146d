/*
 * Holds integer ids for menu resources as compile-time constants, so callers can pass them where a
 * menu resource id is expected. Only the ids are stored here; nothing inflates the menus.
 */
package unnamed;

/**
 * Wrapper for resource ids.
 * All elements in this class represent menu resources.
 */
public final class MenuResourceIds {

    /**
     * The values rise with gaps (nothing here is 0x7f0f0001 to 0x7f0f0004), so each id must match
     * its own resource. Since the compiler inlines these constants, code that uses them must be
     * recompiled after a change.
     */
    public static final int account_settings_add_account_option = 0x7f0f0000;
    public static final int certificate_context_menu = 0x7f0f0005;
    public static final int certificate_list_menu = 0x7f0f0006;
    public static final int email_activity_options = 0x7f0f000d;
    public static final int email_auto_sync_menu = 0x7f0f000e;
    public static final int email_filter_menu = 0x7f0f000f;
    public static final int event_info_attendee_actions = 0x7f0f0011;
    public static final int file_message_view_fragment_options = 0x7f0f0013;
    public static final int message_compose_option = 0x7f0f0016;
    public static final int message_header_overflow_menu = 0x7f0f0017;
    public static final int message_list_fragment_cab_options = 0x7f0f0018;
    public static final int message_list_fragment_option = 0x7f0f0019;
    public static final int message_view_fragment_clipboard = 0x7f0f001a;
    public static final int message_view_fragment_option = 0x7f0f001b;
    public static final int oof_menu = 0x7f0f001e;
    public static final int rich_text_save_menu = 0x7f0f0021;
    public static final int search_in_email_menu = 0x7f0f0023;
}
