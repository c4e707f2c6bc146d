/*
 * Maps names to int identifiers held in static final fields, with no methods and no instance
 * state, so callers only ever read fields. Most fields get their value in the declaration, which
 * makes them constant variables: other classes copy the value into their own compiled code, so a
 * changed value reaches those classes only once they are recompiled. The other fields are declared
 * blank and filled in by the static initializer at the end, which runs once when the class is
 * initialized. Callers load those at run time and cannot use them as switch case labels or
 * annotation values. The values follow the names in character-code order, from 2131361793 up to
 * 2131363525.
 */
package unnamed;

/**
 * Being final, the class cannot be subclassed, so no subclass can add or hide fields. No
 * constructor is declared, so the compiler supplies a public no-argument one. new ViewIds3()
 * therefore compiles, but it yields an object with no state of its own, since every field here is
 * static.
 */
public final class ViewIds3 {

    /**
     * This is the smallest value in the class, 2131361793. The uppercase names come first because
     * the values follow character-code order, and 'B' (66) comes before any lowercase letter (97
     * and up).
     */
    public static final int BOTTOM_END = 2131361793;

    /**
     * This is BOTTOM_END plus one, 2131361793 + 1. The sequence then skips 2131361795 and
     * 2131361796, so those two ints are not named by any field here before LinearLayout1 takes
     * 2131361797.
     */
    public static final int BOTTOM_START = 2131361794;

    /**
     * This sorts before NO_DEBUG because 'L' (76) comes before 'N' (78), and it sorts after
     * TOP_START's neighbours because 'B' (66) is lower still. 2131361798 is left unnamed between
     * this field and NO_DEBUG.
     */
    public static final int LinearLayout1 = 2131361797;

    public static final int NO_DEBUG = 2131361799;

    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS take 2131361801, 2131361802 and 2131361803. "SHOW_A"
     * sorts before "SHOW_P", and within "SHOW_P" 'A' (65) sorts before 'R' (82).
     */
    public static final int SHOW_ALL = 2131361801;

    public static final int SHOW_PATH = 2131361802;

    public static final int SHOW_PROGRESS = 2131361803;

    /**
     * 2131361805 follows SHOW_PROGRESS at 2131361803, leaving 2131361804 unnamed. Any new field
     * placed in such a hole must also avoid the values assigned in the static initializer, which
     * sit in the same sequence.
     */
    public static final int TOP_END = 2131361805;

    public static final int TOP_START = 2131361806;

    /**
     * This is the first lowercase name. Since 'a' (97) sorts after every uppercase letter, its
     * value 2131361808 exceeds all the uppercase entries above, the last of which, TOP_START, has
     * 2131361806.
     */
    public static final int above = 2131361808;

    public static final int accelerate = 2131361809;

    /**
     * This blank final gets 2131361810 in the static initializer. That value falls between
     * accelerate (2131361809) and accessibility_action_clickable_span (2131361811). A value that
     * looks free when scanning only the inline initializers may therefore already be taken by a
     * field assigned in that block.
     */
    public static final int accept;

    public static final int accessibility_action_clickable_span = 2131361811;

    /**
     * The numbered series _0 to _31 fills the 32 consecutive values 2131361812 to 2131361843, but
     * in the characters' order, not by the number. _1 is 2131361813, _10 is 2131361814 and _2 is
     * only 2131361824. So base plus index goes wrong: 2131361812 + 2 = 2131361814 lands on _10.
     * These must be looked up by name, or through a table built from the names.
     */
    public static final int accessibility_custom_action_0 = 2131361812;

    /**
     * Index 1 still matches base plus index, 2131361812 + 1 = 2131361813. The mismatch begins
     * right after it, because _10 to _19 claim the next ten values, 2131361814 to 2131361823.
     */
    public static final int accessibility_custom_action_1 = 2131361813;

    public static final int accessibility_custom_action_10 = 2131361814;

    public static final int accessibility_custom_action_11 = 2131361815;

    public static final int accessibility_custom_action_12 = 2131361816;

    public static final int accessibility_custom_action_13 = 2131361817;

    public static final int accessibility_custom_action_14 = 2131361818;

    public static final int accessibility_custom_action_15 = 2131361819;

    public static final int accessibility_custom_action_16 = 2131361820;

    public static final int accessibility_custom_action_17 = 2131361821;

    public static final int accessibility_custom_action_18 = 2131361822;

    public static final int accessibility_custom_action_19 = 2131361823;

    /**
     * 2131361824 is 2131361812 + 12 rather than + 2, because the ten two-digit names that begin
     * with 1 sort ahead of "_2". The values tracked by that number are 2131361814 (_10) through
     * 2131361823 (_19).
     */
    public static final int accessibility_custom_action_2 = 2131361824;

    /**
     * _20 through _29 occupy 2131361825 to 2131361834. Then _3 takes 2131361835, and _30 and _31
     * follow at 2131361836 and 2131361837.
     */
    public static final int accessibility_custom_action_20 = 2131361825;

    public static final int accessibility_custom_action_21 = 2131361826;

    public static final int accessibility_custom_action_22 = 2131361827;

    public static final int accessibility_custom_action_23 = 2131361828;

    public static final int accessibility_custom_action_24 = 2131361829;

    public static final int accessibility_custom_action_25 = 2131361830;

    public static final int accessibility_custom_action_26 = 2131361831;

    public static final int accessibility_custom_action_27 = 2131361832;

    public static final int accessibility_custom_action_28 = 2131361833;

    public static final int accessibility_custom_action_29 = 2131361834;

    public static final int accessibility_custom_action_3 = 2131361835;

    public static final int accessibility_custom_action_30 = 2131361836;

    public static final int accessibility_custom_action_31 = 2131361837;

    /**
     * _4 sits at 2131361838, directly after _31 (2131361837). From here to _9 the single digits
     * run in plain step, each one value higher than the last.
     */
    public static final int accessibility_custom_action_4 = 2131361838;

    public static final int accessibility_custom_action_5 = 2131361839;

    public static final int accessibility_custom_action_6 = 2131361840;

    public static final int accessibility_custom_action_7 = 2131361841;

    public static final int accessibility_custom_action_8 = 2131361842;

    /**
     * The largest value in the series, 2131361843, belongs to _9 and not to _31. Code that takes
     * the maximum of the series as the highest index would pick the wrong field.
     */
    public static final int accessibility_custom_action_9 = 2131361843;

    /**
     * This blank final gets 2131361844 from the static initializer, between
     * accessibility_custom_action_9 (2131361843) and accountAndStateParent (2131361845). Reading
     * it from another class loads the field at run time. That read first triggers initialization
     * of ViewIds3 if it has not yet happened.
     */
    public static final int account;

    /**
     * This sorts before account_background_attachments because 'A' (65) comes before '_' (95). The
     * camel-case names therefore take 2131361845 and 2131361846 before the underscore names resume
     * at 2131361849.
     */
    public static final int accountAndStateParent = 2131361845;

    public static final int accountDisplayName = 2131361846;

    /**
     * Two values, 2131361847 and 2131361848, lie between accountDisplayName and this field. The
     * field's neighbour, account_background_attachments_divider, continues at 2131361850.
     */
    public static final int account_background_attachments = 2131361849;

    public static final int account_background_attachments_divider = 2131361850;

    public static final int account_check_frequency = 2131361851;

    public static final int account_default = 2131361853;

    public static final int account_default_divider = 2131361854;

    public static final int account_default_divider_1 = 2131361855;

    public static final int account_default_divider_2 = 2131361856;

    public static final int account_default_divider_upper = 2131361857;

    public static final int account_delete_policy = 2131361858;

    public static final int account_delete_policy_label = 2131361859;

    public static final int account_description = 2131361860;

    public static final int account_description_label = 2131361861;

    public static final int account_email = 2131361862;

    /**
     * Seven values, 2131361863 through 2131361869, are skipped between account_email (2131361862)
     * and this field at 2131361870.
     */
    public static final int account_label = 2131361870;

    /**
     * This blank final is assigned 2131361872 in the static initializer. account_name_label,
     * declared inline just below, holds 2131361873. The two values are adjacent even though one is
     * loaded at run time and the other is a compile-time constant copied into callers.
     */
    public static final int account_name;

    public static final int account_name_label = 2131361873;

    public static final int account_notify = 2131361874;

    public static final int account_notify_divider = 2131361875;

    public static final int account_password = 2131361876;

    public static final int account_port = 2131361877;

    public static final int account_require_login = 2131361878;

    public static final int account_require_login_settings = 2131361879;

    public static final int account_require_login_settings_2 = 2131361880;

    public static final int account_security_type = 2131361881;

    public static final int account_server = 2131361882;

    public static final int account_server_label = 2131361883;

    public static final int account_settings_quick_responses_list = 2131361884;

    public static final int account_settings_subject_line_list = 2131361885;

    public static final int account_spinner_container = 2131361886;

    public static final int account_ssl = 2131361887;

    public static final int account_status = 2131361888;

    public static final int account_sync_calendar = 2131361889;

    public static final int account_sync_calendar_divider = 2131361890;

    public static final int account_sync_contacts = 2131361891;

    public static final int account_sync_contacts_divider = 2131361892;

    public static final int account_sync_email = 2131361893;

    public static final int account_sync_email_divider = 2131361894;

    public static final int account_sync_notes = 2131361895;

    public static final int account_sync_notes_divider = 2131361896;

    public static final int account_sync_tasks = 2131361897;

    public static final int account_sync_tasks_divider = 2131361898;

    public static final int account_sync_window = 2131361899;

    public static final int account_sync_window_label = 2131361900;

    public static final int account_sync_window_row = 2131361901;

    public static final int account_trust_certificates = 2131361902;

    public static final int account_trust_certificates_divider = 2131361903;

    /**
     * This blank final receives 2131361904 from the static initializer, one below
     * account_username's inline 2131361905. A switch over view ids could use account_username as a
     * case label, but not this field.
     */
    public static final int account_type;

    public static final int account_username = 2131361905;

    /**
     * This sorts before action_add_account because 'B' (66) precedes '_' (95). The run
     * actionButton, actionDown, actionDownUp, actionUp takes 2131361906 to 2131361909 in order,
     * and "actionDown" comes before "actionDownUp" because a shorter prefix sorts first.
     */
    public static final int actionButton = 2131361906;

    public static final int actionDown = 2131361907;

    public static final int actionDownUp = 2131361908;

    public static final int actionUp = 2131361909;

    public static final int action_add_account = 2131361910;

    /**
     * This blank final is set to 2131361911 in the static initializer, between action_add_account
     * (2131361910) and action_bar (2131361912).
     */
    public static final int action_add_widget;

    public static final int action_bar = 2131361912;

    public static final int action_bar_activity_content = 2131361913;

    public static final int action_bar_container = 2131361914;

    public static final int action_bar_root = 2131361915;

    public static final int action_bar_spinner = 2131361916;

    public static final int action_bar_subtitle = 2131361917;

    public static final int action_bar_title = 2131361918;

    public static final int action_bold = 2131361919;

    public static final int action_bullets = 2131361920;

    /**
     * action_cancel and action_checkbox are both blank finals, set to 2131361921 and 2131361922 in
     * the static initializer. They fill the span between action_bullets (2131361920) and
     * action_close (2131361923).
     */
    public static final int action_cancel;

    public static final int action_checkbox;

    public static final int action_close = 2131361923;

    public static final int action_container = 2131361924;

    public static final int action_context_bar = 2131361925;

    /**
     * action_divider and action_done take 2131361926 and 2131361927 in the static initializer. So
     * the inline values 2131361925 (action_context_bar) and 2131361928 (action_filter) have no
     * free value between them.
     */
    public static final int action_divider;

    public static final int action_done;

    public static final int action_filter = 2131361928;

    public static final int action_icon;

    public static final int action_image = 2131361930;

    public static final int action_italic = 2131361931;

    public static final int action_menu_divider = 2131361932;

    /**
     * This blank final takes 2131361933, between action_menu_divider (2131361932) and
     * action_menu_presenter (2131361934). All three share the "action_menu_" prefix, but only the
     * outer two are constants.
     */
    public static final int action_menu_done;

    public static final int action_menu_presenter = 2131361934;

    public static final int action_mode_bar = 2131361935;

    public static final int action_mode_bar_stub = 2131361936;

    public static final int action_mode_close_button = 2131361937;

    public static final int action_name;

    public static final int action_numbers = 2131361939;

    /**
     * action_refresh and action_search are blank finals, 2131361940 and 2131361941.
     * action_search_filter, declared inline after them, is 2131361942. Only action_search_filter
     * may appear as a switch case label, though its value is just one above action_search.
     */
    public static final int action_refresh;

    public static final int action_search;

    public static final int action_search_filter = 2131361942;

    public static final int action_settings;

    public static final int action_sort_by = 2131361944;

    /**
     * 2131361951 follows action_sort_by (2131361944). Six values, 2131361945 to 2131361950, are
     * unnamed between them. action_today then takes 2131361952 from the static initializer.
     */
    public static final int action_text = 2131361951;

    public static final int action_today;

    public static final int action_txt_bg_color = 2131361953;

    public static final int action_txt_color = 2131361954;

    public static final int action_underline = 2131361955;

    /**
     * This is an inline constant, 2131361956. menu_update_app, declared blank further down, is a
     * separate field with its own value 2131362775. The two are not interchangeable even though
     * their names end alike.
     */
    public static final int action_update_app = 2131361956;

    public static final int action_user = 2131361957;

    public static final int actions = 2131361958;

    public static final int activity_chooser_view_content = 2131361960;

    public static final int activity_upgrade_to_conversations_account_status = 2131361961;

    public static final int activity_upgrade_to_conversations_mailbox_status = 2131361962;

    public static final int activity_upgrade_to_conversations_num_conversations_status = 2131361963;

    public static final int activity_upgrade_to_conversations_progress_bar = 2131361964;

    public static final int activity_upgrade_to_conversations_progress_text = 2131361965;

    public static final int add = 2131361966;

    public static final int add_attachment = 2131361968;

    public static final int add_attendees_row;

    public static final int add_cc_bcc = 2131361970;

    public static final int add_delegate_account = 2131361973;

    public static final int add_flag = 2131361975;

    public static final int add_host_key = 2131361976;

    public static final int add_more = 2131361978;

    public static final int add_new_account = 2131361979;

    public static final int add_new_contact_btn = 2131361980;

    public static final int add_to_existing_contact_btn = 2131361983;

    public static final int additional_key_edit = 2131361985;

    public static final int address_divider = 2131361986;

    public static final int addressed_cc_me = 2131361987;

    public static final int addressed_header = 2131361988;

    public static final int addressed_to_me = 2131361989;

    public static final int addresses = 2131361990;

    public static final int adjust_height = 2131361991;

    public static final int adjust_width = 2131361992;

    /**
     * The four agenda_ names are blank finals, set to the consecutive values 2131361993 to
     * 2131361996 in the static initializer. adjust_width (2131361992) sits right below them, and
     * 2131361997 to 2131361999 are unnamed before alertTitle.
     */
    public static final int agenda_events_list;

    public static final int agenda_item_color;

    public static final int agenda_item_text_container;

    public static final int agenda_sticky_header_list;

    /**
     * 2131362000 sorts before alert_container because 'T' (84) precedes '_' (95). alert_container
     * then takes 2131362001 from the static initializer.
     */
    public static final int alertTitle = 2131362000;

    public static final int alert_container;

    public static final int aligned = 2131362002;

    public static final int allStates = 2131362004;

    public static final int all_day_row;

    public static final int always = 2131362009;

    public static final int always_show_pictures_button = 2131362010;

    public static final int ambilwarna_cursor = 2131362011;

    public static final int ambilwarna_dialogView = 2131362012;

    public static final int ambilwarna_newColor_text = 2131362013;

    public static final int ambilwarna_state = 2131362014;

    public static final int ambilwarna_target = 2131362015;

    public static final int ambilwarna_viewContainer = 2131362016;

    public static final int ambilwarna_viewHue = 2131362017;

    public static final int ambilwarna_viewSatBri = 2131362018;

    public static final int animateToEnd = 2131362020;

    public static final int animateToStart = 2131362021;

    public static final int antiClockwise = 2131362022;

    public static final int anticipate = 2131362023;

    public static final int appwidget_date = 2131362024;

    public static final int appwidget_loading;

    public static final int appwidget_no_events;

    public static final int arc = 2131362027;

    public static final int asConfigured = 2131362028;

    public static final int async = 2131362029;

    /**
     * This blank final is assigned 2131362030. attachment_count_text, a few fields below, is a
     * different field with the inline value 2131362032. Each name resolves only to its own value.
     */
    public static final int atachment_count_text;

    public static final int attachment_container = 2131362031;

    /**
     * This inline constant, 2131362032, is two above atachment_count_text (2131362030).
     * attachment_container holds 2131362031 between them, because "atach" sorts before "attac"
     * ('a' 97 < 't' 116).
     */
    public static final int attachment_count_text = 2131362032;

    public static final int attachment_download_all;

    public static final int attachment_icon = 2131362034;

    public static final int attachment_info = 2131362035;

    public static final int attachment_name = 2131362036;

    public static final int attachment_section = 2131362037;

    public static final int attachment_size = 2131362038;

    public static final int attachment_thumbnail = 2131362039;

    public static final int attachments;

    public static final int attachments_collapsed;

    public static final int attendees;

    public static final int attendees_group = 2131362043;

    public static final int auto = 2131362044;

    public static final int autoComplete = 2131362045;

    public static final int autoCompleteToEnd = 2131362046;

    public static final int autoCompleteToStart = 2131362047;

    public static final int auto_sync_checkbox = 2131362048;

    public static final int availability;

    public static final int availability_color = 2131362050;

    public static final int availability_frame;

    public static final int availability_name = 2131362052;

    public static final int availability_row;

    public static final int available = 2131362054;

    public static final int available_color = 2131362055;

    public static final int available_layout = 2131362056;

    public static final int axisRelative = 2131362057;

    /**
     * This blank final gets 2131362059 from the static initializer, one below badge_layout
     * (2131362060). 2131362058 is unnamed between it and axisRelative (2131362057).
     */
    public static final int badge;

    public static final int badge_layout = 2131362060;

    public static final int badge_picture = 2131362061;

    public static final int base_layout = 2131362063;

    public static final int baseline = 2131362064;

    public static final int battery_optimization_notice = 2131362065;

    public static final int bcc = 2131362066;

    public static final int bcc_content = 2131362067;

    public static final int bcc_label = 2131362068;

    public static final int bcc_row = 2131362069;

    public static final int beginning = 2131362071;

    public static final int below = 2131362072;

    public static final int bestChoice = 2131362073;

    public static final int blocking = 2131362075;

    public static final int blockingStatus = 2131362076;

    public static final int body_text = 2131362079;

    public static final int bottom = 2131362080;

    public static final int bottom_container = 2131362081;

    /**
     * This blank final takes 2131362082, between bottom_container (2131362081) and bounce
     * (2131362083). "bott" sorts before "boun" because 't' (116) precedes 'u' (117).
     */
    public static final int botton_space;

    public static final int bounce = 2131362083;

    public static final int browser_actions_header_text = 2131362088;

    public static final int browser_actions_menu_item_icon = 2131362089;

    public static final int browser_actions_menu_item_text = 2131362090;

    public static final int browser_actions_menu_items = 2131362091;

    public static final int browser_actions_menu_view = 2131362092;

    /**
     * btn_attachment_expand, btn_discard and btn_done are blank finals with 2131362093, 2131362095
     * and 2131362096. 2131362094 is unnamed. btn_holder continues inline at 2131362097.
     */
    public static final int btn_attachment_expand;

    public static final int btn_discard;

    public static final int btn_done;

    public static final int btn_holder = 2131362097;

    public static final int bubble_layout = 2131362098;

    public static final int busy = 2131362099;

    public static final int busy_color = 2131362100;

    public static final int busy_layout = 2131362101;

    public static final int buttonHolder = 2131362102;

    public static final int buttonPanel = 2131362103;

    public static final int button_date = 2131362105;

    public static final int button_separator = 2131362107;

    public static final int button_view = 2131362108;

    public static final int buttons_wrapper = 2131362110;

    /**
     * calendar through calendars_spinner are eleven blank finals on the consecutive values
     * 2131362112 to 2131362122. "calendars" lands after "calendar_textview_secondary" because '_'
     * (95) sorts before 's' (115).
     */
    public static final int calendar;

    public static final int calendar_account;

    public static final int calendar_group;

    public static final int calendar_list;

    public static final int calendar_name;

    public static final int calendar_selector_group;

    public static final int calendar_selector_wrapper;

    public static final int calendar_textview;

    public static final int calendar_textview_secondary;

    public static final int calendars;

    public static final int calendars_spinner;

    /**
     * This sorts before call_attendees_button because 'M' (77) precedes '_' (95). Its value
     * 2131362123 is followed by the unnamed values 2131362124 to 2131362129.
     */
    public static final int callMeasure = 2131362123;

    public static final int call_attendees_button;

    public static final int call_button;

    public static final int call_continue = 2131362132;

    /**
     * This blank final is set to 2131362141 in the static initializer. cancel_button, declared
     * inline next, holds 2131362142. Between call_continue (2131362132) and this field, 2131362133
     * to 2131362140 are unnamed.
     */
    public static final int cancel;

    public static final int cancel_button = 2131362142;

    public static final int carryVelocity = 2131362143;

    public static final int cc = 2131362144;

    public static final int cc_bcc_wrapper = 2131362145;

    public static final int cc_content = 2131362146;

    public static final int cc_label = 2131362147;

    public static final int cc_row = 2131362148;

    public static final int center = 2131362149;

    public static final int centerCrop = 2131362150;

    public static final int centerInside = 2131362151;

    public static final int cert_info = 2131362154;

    public static final int certificate_alias = 2131362155;

    public static final int certificate_message = 2131362156;

    public static final int chain = 2131362157;

    public static final int chain2 = 2131362158;

    public static final int check_availability;

    public static final int check_availability_row = 2131362161;

    public static final int checkbox = 2131362162;

    public static final int checked = 2131362163;

    public static final int checkmark = 2131362164;

    public static final int chips_category_title = 2131362165;

    public static final int chips_contact_content = 2131362166;

    public static final int chronometer = 2131362168;

    public static final int circle_center = 2131362169;

    public static final int clear_filter = 2131362171;

    public static final int clear_text = 2131362172;

    public static final int clear_webview_cache = 2131362173;

    public static final int client_certificate_divider = 2131362174;

    public static final int client_certificate_selector = 2131362175;

    public static final int clockwise = 2131362178;

    public static final int closeButton = 2131362179;

    public static final int closest = 2131362180;

    public static final int collapseActionView = 2131362181;

    public static final int collapsed_description = 2131362182;

    /**
     * This blank final gets 2131362183, and the inline color_black to color_yellow run from
     * 2131362184 to 2131362193. color_square (2131362191) is also blank, so the run mixes loaded
     * and copied values.
     */
    public static final int color;

    public static final int color_black = 2131362184;

    public static final int color_blue = 2131362185;

    public static final int color_chip = 2131362186;

    public static final int color_gray = 2131362187;

    public static final int color_green = 2131362188;

    public static final int color_lt_gray = 2131362189;

    public static final int color_red = 2131362190;

    public static final int color_square;

    public static final int color_white = 2131362192;

    public static final int color_yellow = 2131362193;

    /**
     * The three com_ names take 2131362194 to 2131362196 and sort before common (2131362197),
     * because '_' (95) precedes 'm' (109) at the fourth character.
     */
    public static final int com_microsoft_aad_adal_editDummyText = 2131362194;

    public static final int com_microsoft_aad_adal_progressBar = 2131362195;

    public static final int com_microsoft_aad_adal_webView1 = 2131362196;

    public static final int common = 2131362197;

    public static final int common_auth_webview = 2131362198;

    public static final int common_auth_webview_progressbar = 2131362199;

    public static final int compose_buttons_spacer = 2131362201;

    public static final int compose_recipients_wrapper = 2131362202;

    public static final int compose_scrollview = 2131362203;

    public static final int composearea_tap_trap_bottom = 2131362204;

    public static final int compress = 2131362205;

    public static final int configure_account = 2131362206;

    public static final int confirm_button = 2131362207;

    public static final int conflict_details;

    public static final int conflict_details_collapsed;

    public static final int connection_error_text = 2131362210;

    public static final int constraint = 2131362211;

    public static final int contact_popup_header = 2131362225;

    /**
     * This blank final takes 2131362228 from the static initializer. The neighbouring inline
     * values are contact_popup_header (2131362225) and container (2131362245), so most of the span
     * between them is unnamed.
     */
    public static final int contact_remove;

    public static final int container = 2131362245;

    public static final int content = 2131362246;

    public static final int contentPanel = 2131362247;

    public static final int content_frame;

    public static final int contiguous = 2131362249;

    public static final int continuousVelocity = 2131362250;

    public static final int conversation_star = 2131362252;

    public static final int coordinator = 2131362253;

    public static final int copy_email_btn = 2131362254;

    public static final int copyitem = 2131362256;

    public static final int cos = 2131362257;

    public static final int counterclockwise = 2131362259;

    public static final int cradle = 2131362260;

    public static final int create_event = 2131362262;

    public static final int create_new = 2131362263;

    public static final int currentState = 2131362265;

    public static final int custom = 2131362266;

    public static final int customPanel = 2131362267;

    public static final int custom_subtitle = 2131362269;

    public static final int custom_title = 2131362270;

    public static final int cut = 2131362271;

    /**
     * d0_label through d6_label take 2131362272 to 2131362278 in step with the digit. So
     * 2131362272 + n gives the field for n from 0 to 6. This pattern holds only because every name
     * here has a single digit, unlike the accessibility_custom_action series.
     */
    public static final int d0_label = 2131362272;

    public static final int d1_label = 2131362273;

    public static final int d2_label = 2131362274;

    public static final int d3_label = 2131362275;

    public static final int d4_label = 2131362276;

    public static final int d5_label = 2131362277;

    public static final int d6_label = 2131362278;

    public static final int dark = 2131362279;

    /**
     * This blank final takes 2131362281. date_container, also blank, takes 2131362283. Between
     * them date_picker_actions holds no value in that slot: 2131362282 is unnamed, and
     * date_picker_actions itself is 2131362284.
     */
    public static final int date;

    public static final int date_container;

    public static final int date_picker_actions = 2131362284;

    public static final int date_row = 2131362285;

    public static final int datetime = 2131362287;

    /**
     * day, day_names and day_of_week are blank finals with the consecutive values 2131362288,
     * 2131362289 and 2131362290. Reading any of them from another class triggers initialization of
     * ViewIds3 if it has not run.
     */
    public static final int day;

    public static final int day_names;

    public static final int day_of_week;

    public static final int debug_disable_graphics_acceleration = 2131362291;

    public static final int debug_enable_strict_mode = 2131362292;

    public static final int debug_force_one_minute_refresh = 2131362293;

    public static final int debug_logging = 2131362294;

    public static final int decelerate = 2131362295;

    public static final int decelerateAndComplete = 2131362296;

    public static final int decline;

    public static final int decor_content_parent = 2131362298;

    public static final int default_activity_button = 2131362299;

    public static final int default_colors = 2131362300;

    public static final int delegate_accounts_spinner = 2131362301;

    public static final int delegate_add_email = 2131362302;

    public static final int delegate_add_email_wrapper = 2131362303;

    public static final int delete;

    public static final int delete_account = 2131362305;

    public static final int delete_icon = 2131362309;

    public static final int deltaRelative = 2131362310;

    public static final int description;

    public static final int description_icon = 2131362313;

    public static final int description_row;

    public static final int design_bottom_sheet = 2131362315;

    public static final int design_menu_item_action_area = 2131362316;

    public static final int design_menu_item_action_area_stub = 2131362317;

    public static final int design_menu_item_text = 2131362318;

    public static final int design_navigation_view = 2131362319;

    public static final int dialog_button = 2131362320;

    /**
     * Twenty-five values, 2131362321 through 2131362345, lie unnamed between dialog_button
     * (2131362320) and this field at 2131362346.
     */
    public static final int disableHome = 2131362346;

    public static final int discard = 2131362350;

    public static final int disjoint = 2131362352;

    public static final int dismiss_all;

    public static final int display_name = 2131362354;

    public static final int divider;

    public static final int divider_bar = 2131362356;

    public static final int doNotShowPrintMsgCheckBox = 2131362357;

    public static final int domain = 2131362358;

    public static final int domain_wrapper = 2131362359;

    public static final int done;

    public static final int down = 2131362361;

    public static final int download_full_message = 2131362362;

    public static final int download_full_mime = 2131362363;

    public static final int download_loaded = 2131362364;

    public static final int dragAnticlockwise = 2131362365;

    public static final int dragClockwise = 2131362366;

    public static final int dragDown = 2131362367;

    public static final int dragEnd = 2131362368;

    public static final int dragLeft = 2131362369;

    public static final int dragRight = 2131362370;

    public static final int dragStart = 2131362371;

    public static final int dragUp = 2131362372;

    /**
     * This blank final is assigned 2131362373, just above dragUp (2131362372). "dr" sorts after
     * "do" and "dow" because 'r' (114) follows 'o' (111).
     */
    public static final int drawer_layout;

    public static final int dropdown_menu = 2131362374;

    public static final int dual_screen_content = 2131362375;

    public static final int dual_screen_empty_view = 2131362376;

    public static final int dual_screen_layout = 2131362377;

    /**
     * Java names are case-sensitive, so dummyView (2131362378) and dummyview (2131362379) are two
     * separate fields. Their order follows 'V' (86) coming before 'v' (118).
     */
    public static final int dummyView = 2131362378;

    public static final int dummyview = 2131362379;

    public static final int easeIn = 2131362381;

    public static final int easeInOut = 2131362382;

    public static final int easeOut = 2131362383;

    public static final int east = 2131362384;

    public static final int edge = 2131362385;

    public static final int edit;

    public static final int editPassword = 2131362387;

    public static final int editUserName = 2131362388;

    public static final int edit_contact = 2131362389;

    public static final int edit_event = 2131362390;

    public static final int edit_header = 2131362391;

    public static final int edit_query = 2131362402;

    public static final int edit_text_id = 2131362423;

    public static final int editor = 2131362424;

    public static final int elastic = 2131362427;

    public static final int email = 2131362428;

    public static final int email_address = 2131362429;

    public static final int email_address_layout = 2131362430;

    public static final int email_attendees_button;

    public static final int email_attendees_container;

    public static final int email_body_search = 2131362433;

    public static final int email_button = 2131362434;

    public static final int email_icon = 2131362435;

    public static final int email_password_table = 2131362436;

    public static final int email_snooze_layout = 2131362437;

    public static final int email_wrapper = 2131362438;

    public static final int embed = 2131362439;

    public static final int empty_view = 2131362442;

    public static final int end = 2131362443;

    /**
     * endCount and endDate are blank finals with 2131362444 and 2131362445. endGroup (2131362446)
     * and endToStart (2131362448) are inline, while endSpinner (2131362447) is blank. So one run
     * of consecutive values mixes both kinds of field.
     */
    public static final int endCount;

    public static final int endDate;

    public static final int endGroup = 2131362446;

    public static final int endSpinner;

    public static final int endToStart = 2131362448;

    /**
     * end_date through end_time_home_tz are blank finals covering 2131362449 to 2131362453. "end_"
     * sorts after "endT" because '_' (95) follows 'T' (84).
     */
    public static final int end_date;

    public static final int end_date_home_tz;

    public static final int end_padding;

    public static final int end_time;

    public static final int end_time_home_tz;

    public static final int errorTextView = 2131362456;

    public static final int error_message = 2131362457;

    public static final int escape = 2131362458;

    public static final int event_bg = 2131362459;

    public static final int event_info_buttons_container;

    public static final int event_info_headline;

    public static final int event_info_loading_msg;

    public static final int event_info_progress_bar = 2131362463;

    public static final int event_info_scroll_view;

    public static final int event_title;

    public static final int events_list;

    public static final int exact_alarms_notice = 2131362467;

    public static final int exact_alarms_separator = 2131362468;

    public static final int exchange = 2131362469;

    public static final int exchange_file_logging = 2131362470;

    public static final int exchange_logging = 2131362471;

    public static final int expand_activities_button = 2131362473;

    public static final int expand_collapse;

    public static final int expandable_text;

    public static final int expandedStateImage = 2131362476;

    public static final int expanded_description = 2131362477;

    public static final int expanded_menu = 2131362478;

    /**
     * This blank final takes 2131362482, one below fab_chat (2131362483). Only fab_chat can serve
     * as a compile-time constant.
     */
    public static final int fab_assistant;

    public static final int fab_chat = 2131362483;

    public static final int fab_expand_menu_button = 2131362484;

    public static final int fab_forward = 2131362485;

    public static final int fab_label = 2131362486;

    public static final int fab_message_compose = 2131362487;

    /**
     * This blank final takes 2131362489. 2131362488, 2131362490 and 2131362491 are unnamed around
     * it, and fab_quick_reply resumes inline at 2131362492.
     */
    public static final int fab_new_event;

    public static final int fab_quick_reply = 2131362492;

    public static final int fab_reply = 2131362493;

    public static final int fab_reply_all = 2131362494;

    public static final int fade = 2131362495;

    public static final int fakeLayout = 2131362496;

    public static final int fileItemName = 2131362499;

    public static final int fill = 2131362500;

    public static final int filled = 2131362503;

    public static final int filter_info = 2131362504;

    public static final int fitCenter = 2131362505;

    public static final int fitEnd = 2131362506;

    public static final int fitStart = 2131362507;

    public static final int fitXY = 2131362509;

    public static final int fixed = 2131362510;

    public static final int flip = 2131362511;

    public static final int flipper = 2131362512;

    public static final int floating = 2131362513;

    public static final int forever = 2131362518;

    public static final int format = 2131362519;

    public static final int forward = 2131362520;

    public static final int forward_invitation_button;

    public static final int fragment_container_view_tag = 2131362524;

    public static final int fragment_placeholder = 2131362525;

    public static final int fragment_wrapper = 2131362530;

    public static final int freqSpinner;

    public static final int from = 2131362534;

    public static final int from_address = 2131362535;

    public static final int from_content = 2131362536;

    public static final int from_label = 2131362537;

    public static final int from_name = 2131362538;

    public static final int from_name_linear_layout = 2131362539;

    public static final int from_row;

    public static final int from_row_home_tz;

    public static final int frost = 2131362542;

    public static final int fullscreen_header = 2131362543;

    public static final int ghost_view = 2131362544;

    public static final int ghost_view_holder = 2131362545;

    public static final int go_to_playstore_link = 2131362549;

    public static final int gone = 2131362550;

    public static final int group_divider = 2131362555;

    /**
     * This blank final gets 2131362569, and headerView, declared inline after it, holds
     * 2131362570. "header" sorts before "headerView" because a prefix sorts before its extensions.
     */
    public static final int header;

    public static final int headerView = 2131362570;

    public static final int header_title = 2131362576;

    public static final int headline = 2131362578;

    public static final int hide_conflict_details;

    public static final int hide_ime_id = 2131362580;

    public static final int hide_proposed_times_details_image;

    public static final int home = 2131362584;

    public static final int homeAsUp = 2131362585;

    public static final int home_time;

    public static final int honorRequest = 2131362587;

    public static final int horizontal = 2131362588;

    public static final int horizontal_guideline = 2131362590;

    public static final int horizontal_only = 2131362591;

    public static final int icon = 2131362592;

    public static final int icon_group = 2131362593;

    public static final int icon_only = 2131362594;

    public static final int ifRoom = 2131362595;

    public static final int ignore = 2131362596;

    public static final int ignoreRequest = 2131362597;

    public static final int image = 2131362598;

    public static final int imap = 2131362599;

    public static final int imap_path_prefix = 2131362600;

    public static final int imap_path_prefix_section = 2131362601;

    public static final int immediateStop = 2131362602;

    public static final int importButton = 2131362603;

    public static final int importCancel = 2131362604;

    public static final int important = 2131362610;

    public static final int include_flagged = 2131362611;

    public static final int include_header = 2131362612;

    public static final int include_quoted_text = 2131362613;

    public static final int include_unread = 2131362614;

    public static final int included = 2131362615;

    public static final int indeterminate = 2131362616;

    public static final int info = 2131362617;

    public static final int info_action_delete;

    public static final int info_action_edit;

    public static final int info_action_refresh_attachments;

    public static final int initialization_failed = 2131362621;

    public static final int instructions = 2131362622;

    /**
     * interval, intervalPostText and intervalPreText are blank finals with 2131362623, 2131362625
     * and 2131362626. intervalGroup in between is inline at 2131362624. "Post" sorts before "Pre"
     * because 'o' (111) precedes 'r' (114).
     */
    public static final int interval;

    public static final int intervalGroup = 2131362624;

    public static final int intervalPostText;

    public static final int intervalPreText;

    public static final int invisible = 2131362627;

    public static final int invite_info = 2131362628;

    public static final int invite_link = 2131362629;

    public static final int invite_location_container;

    public static final int invite_recurrence;

    public static final int invite_recurrence_layout;

    public static final int invite_scroll = 2131362633;

    public static final int invite_section = 2131362634;

    public static final int invite_user_buttons = 2131362635;

    public static final int invite_user_text_and_buttons = 2131362636;

    public static final int invites_item_color;

    public static final int invites_list;

    public static final int inward = 2131362639;

    public static final int is_all_day;

    public static final int issuerText = 2131362642;

    public static final int italic = 2131362643;

    public static final int item_checkbox = 2131362644;

    public static final int item_text = 2131362646;

    public static final int item_touch_helper_previous_elevation = 2131362647;

    public static final int join_attendees_button;

    public static final int jumpToEnd = 2131362650;

    public static final int jumpToStart = 2131362651;

    public static final int labeled = 2131362658;

    public static final int late_attendees_button;

    public static final int launch_custom_app_button;

    public static final int launch_custom_app_container;

    public static final int layout = 2131362662;

    public static final int left = 2131362663;

    public static final int leftToRight = 2131362664;

    public static final int left_pane = 2131362666;

    public static final int legacy = 2131362667;

    public static final int legend;

    public static final int light = 2131362669;

    public static final int line1 = 2131362670;

    public static final int line3 = 2131362671;

    public static final int line_item = 2131362673;

    public static final int linear = 2131362674;

    /**
     * This blank final takes 2131362675. listMode (2131362676) and listView (2131362677) follow
     * inline, and list_item comes later at 2131362680 because '_' sorts after the uppercase
     * letters.
     */
    public static final int list;

    public static final int listMode = 2131362676;

    public static final int listView = 2131362677;

    public static final int list_item = 2131362680;

    public static final int load = 2131362682;

    public static final int loading = 2131362685;

    public static final int loading_indicator = 2131362686;

    public static final int loading_mailboxes_progress = 2131362687;

    public static final int loading_message;

    public static final int loading_message_body_progress = 2131362689;

    public static final int loading_progress = 2131362690;

    public static final int loading_progress_bar;

    public static final int loading_text = 2131362692;

    public static final int location;

    public static final int lock_icon = 2131362695;

    public static final int lock_icon_expanded = 2131362696;

    public static final int long_attendee_list;

    public static final int long_attendee_list_divider;

    /**
     * This sorts before maas360_logo_image because '3' (51) comes before 'a' (97). The two hold
     * 2131362699 and 2131362700.
     */
    public static final int m3_side_sheet = 2131362699;

    public static final int maas360_logo_image = 2131362700;

    public static final int maas_common_toolbar;

    public static final int mailbox_header = 2131362702;

    public static final int mainLayout = 2131362703;

    public static final int main_content = 2131362706;

    public static final int main_frame;

    public static final int main_pane;

    public static final int main_panel = 2131362709;

    public static final int main_text = 2131362710;

    public static final int manage_sync_set;

    public static final int manual_setup = 2131362713;

    public static final int mark_important = 2131362716;

    public static final int mark_read = 2131362717;

    public static final int mark_unread = 2131362718;

    public static final int marquee = 2131362719;

    public static final int masked = 2131362720;

    public static final int match_constraint = 2131362721;

    public static final int match_parent = 2131362722;

    public static final int material_clock_display = 2131362723;

    public static final int material_clock_display_and_toggle = 2131362724;

    public static final int material_clock_face = 2131362725;

    public static final int material_clock_hand = 2131362726;

    public static final int material_clock_level = 2131362727;

    public static final int material_clock_period_am_button = 2131362728;

    public static final int material_clock_period_pm_button = 2131362729;

    public static final int material_clock_period_toggle = 2131362730;

    public static final int material_hour_text_input = 2131362731;

    public static final int material_hour_tv = 2131362732;

    public static final int material_label = 2131362733;

    public static final int material_minute_text_input = 2131362734;

    public static final int material_minute_tv = 2131362735;

    public static final int material_textinput_timepicker = 2131362736;

    public static final int material_timepicker_cancel_button = 2131362737;

    public static final int material_timepicker_container = 2131362738;

    public static final int material_timepicker_mode_button = 2131362739;

    public static final int material_timepicker_ok_button = 2131362740;

    public static final int material_timepicker_view = 2131362741;

    public static final int material_value_index = 2131362742;

    public static final int matrix = 2131362743;

    public static final int maybe;

    public static final int meeting_response_comments = 2131362745;

    public static final int meeting_response_do_not_send = 2131362746;

    public static final int meeting_response_propose_checkbox = 2131362747;

    public static final int meeting_response_propose_from_date = 2131362748;

    public static final int meeting_response_propose_from_time = 2131362749;

    public static final int meeting_response_propose_layout = 2131362750;

    public static final int meeting_response_propose_scheduler = 2131362751;

    public static final int meeting_response_propose_to_date = 2131362752;

    public static final int meeting_response_propose_to_time = 2131362753;

    public static final int meeting_response_send = 2131362754;

    public static final int meeting_response_to_send_or_not = 2131362755;

    /**
     * This blank final takes 2131362775, well above message_warning's region only because "men"
     * sorts before "mes". Its neighbour meeting_response_to_send_or_not is 2131362755, leaving
     * 2131362756 to 2131362774 unnamed.
     */
    public static final int menu_update_app;

    public static final int message = 2131362776;

    public static final int message_content = 2131362777;

    public static final int message_content_view = 2131362778;

    public static final int message_file_view_fragment = 2131362779;

    public static final int message_list = 2131362780;

    public static final int message_list_coordinatorLayout = 2131362781;

    public static final int message_list_recycler_view = 2131362782;

    public static final int message_search_more = 2131362783;

    public static final int message_tabs_section = 2131362784;

    public static final int message_text;

    public static final int message_title = 2131362786;

    public static final int message_view_attachment = 2131362787;

    public static final int message_view_attachment_divider;

    public static final int message_view_header_upper = 2131362789;

    public static final int message_view_invite_description = 2131362790;

    public static final int message_view_invite_description_layout = 2131362791;

    public static final int message_view_invite_icon = 2131362792;

    public static final int message_view_invite_location = 2131362793;

    public static final int message_view_invite_recurrence = 2131362794;

    public static final int message_view_invite_recurrence_layout = 2131362795;

    public static final int message_view_invite_time = 2131362796;

    public static final int message_view_pager = 2131362797;

    public static final int message_view_propose_description = 2131362798;

    public static final int message_view_propose_layout = 2131362799;

    public static final int message_view_subheader = 2131362800;

    public static final int message_warning = 2131362801;

    public static final int middle = 2131362802;

    public static final int mini = 2131362803;

    public static final int mini_month;

    public static final int mini_month_container;

    public static final int month = 2131362807;

    public static final int monthGroup;

    public static final int month_grid = 2131362809;

    public static final int month_name;

    public static final int month_navigation_bar = 2131362811;

    public static final int month_navigation_fragment_toggle = 2131362812;

    public static final int month_navigation_next = 2131362813;

    public static final int month_navigation_previous = 2131362814;

    public static final int month_title = 2131362815;

    public static final int more = 2131362816;

    public static final int more_row;

    public static final int motion_base = 2131362818;

    public static final int move = 2131362819;

    public static final int move_folder_expanded_icon = 2131362820;

    public static final int move_mailbox_name = 2131362821;

    public static final int mtrl_anchor_parent = 2131362822;

    public static final int mtrl_calendar_day_selector_frame = 2131362823;

    public static final int mtrl_calendar_days_of_week = 2131362824;

    public static final int mtrl_calendar_frame = 2131362825;

    public static final int mtrl_calendar_main_pane = 2131362826;

    public static final int mtrl_calendar_months = 2131362827;

    public static final int mtrl_calendar_selection_frame = 2131362828;

    public static final int mtrl_calendar_text_input_frame = 2131362829;

    public static final int mtrl_calendar_year_selector_frame = 2131362830;

    public static final int mtrl_card_checked_layer_id = 2131362831;

    public static final int mtrl_child_content_container = 2131362832;

    public static final int mtrl_internal_children_alpha_tag = 2131362833;

    public static final int mtrl_motion_snapshot_view = 2131362834;

    public static final int mtrl_picker_fullscreen = 2131362835;

    public static final int mtrl_picker_header = 2131362836;

    public static final int mtrl_picker_header_selection_text = 2131362837;

    public static final int mtrl_picker_header_title_and_selection = 2131362838;

    public static final int mtrl_picker_header_toggle = 2131362839;

    public static final int mtrl_picker_text_input_date = 2131362840;

    public static final int mtrl_picker_text_input_range_end = 2131362841;

    public static final int mtrl_picker_text_input_range_start = 2131362842;

    public static final int mtrl_picker_title_text = 2131362843;

    public static final int mtrl_view_tag_bottom_padding = 2131362844;

    public static final int multiple_mail_fab_actions = 2131362845;

    public static final int multiply = 2131362846;

    public static final int my_list_container = 2131362847;

    public static final int myselector = 2131362848;

    /**
     * This blank final takes 2131362849, and name_icon_layout, also blank, takes 2131362850.
     * 2131362851 is unnamed before nav_divider_bottom (2131362852).
     */
    public static final int name;

    public static final int name_icon_layout;

    public static final int nav_divider_bottom = 2131362852;

    public static final int nav_divider_top = 2131362853;

    public static final int nav_folder_expanded_icon = 2131362854;

    public static final int nav_item_icon = 2131362855;

    public static final int nav_item_text = 2131362856;

    public static final int nav_message_count = 2131362857;

    public static final int nav_recycler_view = 2131362858;

    public static final int nav_tab = 2131362859;

    public static final int navigationDialogCheckbox = 2131362860;

    public static final int navigationDialogItemIcon = 2131362861;

    public static final int navigationDialogItemName = 2131362862;

    public static final int navigation_bar_item_active_indicator_view = 2131362863;

    public static final int navigation_bar_item_icon_container = 2131362864;

    public static final int navigation_bar_item_icon_view = 2131362865;

    public static final int navigation_bar_item_labels_group = 2131362866;

    public static final int navigation_bar_item_large_label_view = 2131362867;

    public static final int navigation_bar_item_small_label_view = 2131362868;

    public static final int navigation_calendar = 2131362869;

    public static final int navigation_calendar_container = 2131362870;

    public static final int navigation_contact = 2131362871;

    public static final int navigation_contact_container = 2131362872;

    public static final int navigation_docs = 2131362873;

    public static final int navigation_docs_container = 2131362874;

    public static final int navigation_drawer;

    public static final int navigation_email = 2131362876;

    public static final int navigation_email_container = 2131362877;

    public static final int navigation_header_container = 2131362878;

    public static final int navigation_launcher = 2131362879;

    public static final int navigation_launcher_container = 2131362880;

    public static final int never = 2131362883;

    public static final int neverCompleteToEnd = 2131362884;

    public static final int neverCompleteToStart = 2131362885;

    public static final int new_contact = 2131362886;

    public static final int next = 2131362887;

    public static final int next_event_container;

    public static final int next_event_label = 2131362889;

    public static final int next_event_time;

    public static final int noState = 2131362892;

    public static final int no_events = 2131362893;

    public static final int no_message_text = 2131362894;

    public static final int none = 2131362895;

    public static final int normal = 2131362896;

    public static final int north = 2131362897;

    public static final int notification_background = 2131362910;

    public static final int notification_main_column = 2131362911;

    public static final int notification_main_column_container = 2131362912;

    public static final int notification_notice = 2131362913;

    public static final int notification_separator = 2131362914;

    public static final int num_messages = 2131362915;

    public static final int number_list = 2131362917;

    public static final int off = 2131362918;

    /**
     * This blank final gets 2131362919, sitting between the inline off (2131362918) and on
     * (2131362920).
     */
    public static final int ok;

    public static final int on = 2131362920;

    public static final int oof_container_options_layout = 2131362922;

    public static final int oof_done = 2131362923;

    public static final int oof_end_date_button = 2131362924;

    public static final int oof_end_time_button = 2131362925;

    public static final int oof_external_checkbox = 2131362926;

    public static final int oof_external_radio_anyone = 2131362927;

    public static final int oof_external_radio_contacts = 2131362928;

    public static final int oof_label_category_replies_external = 2131362929;

    public static final int oof_label_category_replies_internal = 2131362930;

    public static final int oof_label_category_time = 2131362931;

    public static final int oof_label_end_time = 2131362932;

    public static final int oof_label_reply_external = 2131362933;

    public static final int oof_label_reply_internal = 2131362934;

    public static final int oof_label_start_time = 2131362935;

    public static final int oof_reply_message_external = 2131362936;

    public static final int oof_reply_message_internal = 2131362937;

    public static final int oof_send_replies_checkbox = 2131362938;

    public static final int oof_start_date_button = 2131362939;

    public static final int oof_start_time_button = 2131362940;

    public static final int oof_time_checkbox = 2131362941;

    public static final int open_cert = 2131362942;

    public static final int open_search_bar_text_view = 2131362945;

    public static final int open_search_view_background = 2131362946;

    public static final int open_search_view_clear_button = 2131362947;

    public static final int open_search_view_content_container = 2131362948;

    public static final int open_search_view_divider = 2131362949;

    public static final int open_search_view_dummy_toolbar = 2131362950;

    public static final int open_search_view_edit_text = 2131362951;

    public static final int open_search_view_header_container = 2131362952;

    public static final int open_search_view_root = 2131362953;

    public static final int open_search_view_scrim = 2131362954;

    public static final int open_search_view_search_prefix = 2131362955;

    public static final int open_search_view_status_bar_spacer = 2131362956;

    public static final int open_search_view_toolbar = 2131362957;

    public static final int open_search_view_toolbar_container = 2131362958;

    public static final int optimization_img = 2131362959;

    public static final int optimization_notifications_separator = 2131362960;

    public static final int optimizing_text = 2131362961;

    public static final int options;

    public static final int options_container = 2131362963;

    public static final int organizer;

    public static final int organizer_container;

    public static final int organizer_label;

    public static final int organizer_row;

    public static final int otp = 2131362968;

    public static final int otp_header = 2131362969;

    public static final int otp_wrapper = 2131362970;

    public static final int outline = 2131362971;

    public static final int outward = 2131362972;

    public static final int overshoot = 2131362973;

    public static final int packed = 2131362974;

    /**
     * This blank final takes 2131362975, between packed (2131362974) and paperclip (2131362976).
     */
    public static final int pager;

    public static final int paperclip = 2131362976;

    public static final int parallax = 2131362977;

    public static final int parent = 2131362978;

    public static final int parentPanel = 2131362979;

    public static final int parentRelative = 2131362980;

    public static final int parent_matrix = 2131362981;

    public static final int password = 2131362982;

    public static final int password_toggle = 2131362983;

    public static final int password_wrapper = 2131362984;

    public static final int path = 2131362985;

    public static final int pathRelative = 2131362986;

    public static final int percent = 2131362988;

    public static final int phishing_email_delete_button = 2131362989;

    public static final int phishing_warning_container = 2131362990;

    public static final int phishing_warning_highlight = 2131362991;

    public static final int phishing_warning_root = 2131362992;

    public static final int phishing_warning_text = 2131362993;

    public static final int pin = 2131362999;

    public static final int pinEditText = 2131363000;

    public static final int pop = 2131363008;

    public static final int position = 2131363009;

    public static final int postEndCount;

    public static final int postLayout = 2131363011;

    public static final int presence;

    public static final int presence_label = 2131363014;

    public static final int pressed = 2131363015;

    public static final int previous = 2131363016;

    public static final int print = 2131363019;

    public static final int printMessage = 2131363020;

    public static final int priority = 2131363021;

    public static final int privacy_label = 2131363022;

    public static final int prog_bar = 2131363024;

    public static final int progress = 2131363025;

    public static final int progressBar = 2131363026;

    public static final int progressBar1 = 2131363027;

    public static final int progress_circular = 2131363028;

    public static final int progress_horizontal = 2131363029;

    public static final int prompt_after_days_spinner = 2131363031;

    public static final int propose_new_time_hint;

    public static final int proposed_time;

    public static final int protect = 2131363034;

    public static final int protect_details = 2131363035;

    public static final int protect_details_text = 2131363036;

    public static final int protect_dialog_default_checkbox = 2131363037;

    public static final int protect_dialog_details = 2131363038;

    public static final int protect_dialog_spinner = 2131363039;

    public static final int quick_dial = 2131363042;

    public static final int quick_dial_number = 2131363043;

    public static final int quick_response_text = 2131363044;

    public static final int quickdial;

    public static final int quoted_text = 2131363046;

    public static final int quoted_text_area = 2131363047;

    public static final int quoted_text_bar = 2131363048;

    public static final int quoted_text_row = 2131363049;

    public static final int radio = 2131363050;

    public static final int radioButton = 2131363051;

    public static final int rectangles = 2131363057;

    public static final int refresh_attachments;

    public static final int reminder_add;

    public static final int reminder_container;

    public static final int reminder_icon;

    public static final int reminder_items_container;

    public static final int reminder_minutes_value;

    public static final int reminders_group_label = 2131363064;

    public static final int reminders_row;

    public static final int remove_attachment = 2131363066;

    public static final int remove_cc_bcc = 2131363067;

    public static final int remove_flag = 2131363068;

    /**
     * Both repeatMonthly names are blank finals, 2131363070 and 2131363071. "DayOfM" sorts before
     * "DayOfT" because 'M' (77) precedes 'T' (84).
     */
    public static final int repeatMonthlyByNthDayOfMonth;

    public static final int repeatMonthlyByNthDayOfTheWeek;

    public static final int repeat_icon;

    public static final int repeats;

    public static final int repeats_label = 2131363074;

    public static final int repetition_row;

    public static final int reply_all = 2131363076;

    public static final int reply_state = 2131363077;

    public static final int reply_with_im_button;

    public static final int report_drawn = 2131363079;

    public static final int report_phishing = 2131363080;

    public static final int resend = 2131363081;

    public static final int reset_account = 2131363082;

    public static final int resize_threshold = 2131363083;

    public static final int resize_threshold_header = 2131363084;

    public static final int resize_threshold_wrapper = 2131363085;

    public static final int respond_inline_button = 2131363086;

    /**
     * response_container through response_yes are seven blank finals on 2131363087 to 2131363093.
     * "response_maybe" comes before "response_no" and "response_row" because the letters after the
     * underscore decide the order.
     */
    public static final int response_container;

    public static final int response_label;

    public static final int response_maybe;

    public static final int response_no;

    public static final int response_row;

    public static final int response_value;

    public static final int response_yes;

    public static final int restrictions_notifications_separator = 2131363094;

    public static final int retry = 2131363095;

    public static final int reverseSawtooth = 2131363096;

    public static final int richTextLinearLayout = 2131363098;

    public static final int rich_body_text = 2131363099;

    public static final int rich_edit_text_container = 2131363100;

    public static final int rich_signature_body_text = 2131363101;

    public static final int rich_signature_text_actions = 2131363102;

    public static final int rich_text_actions = 2131363103;

    public static final int right = 2131363104;

    public static final int rightToLeft = 2131363105;

    public static final int right_icon = 2131363107;

    public static final int right_pane = 2131363108;

    public static final int right_side = 2131363109;

    public static final int rights_management_details = 2131363110;

    public static final int root_linear_layout = 2131363111;

    public static final int rounded = 2131363113;

    public static final int row_index_key = 2131363114;

    public static final int save = 2131363115;

    public static final int save_auto_sync_action = 2131363117;

    public static final int save_cert_header = 2131363118;

    public static final int save_cert_to_cert_store = 2131363119;

    public static final int save_cert_to_docs = 2131363120;

    public static final int save_filter_action = 2131363121;

    public static final int save_non_transition_alpha = 2131363122;

    public static final int save_overlay_view = 2131363123;

    public static final int save_rich_text_signature_action = 2131363124;

    public static final int sawtooth = 2131363125;

    public static final int scale = 2131363126;

    public static final int scheduler_headline;

    public static final int scheduler_layout;

    public static final int screen = 2131363129;

    public static final int scrollIndicatorDown = 2131363131;

    public static final int scrollIndicatorUp = 2131363132;

    public static final int scrollView = 2131363133;

    public static final int scroll_view;

    public static final int scrollable = 2131363135;

    public static final int search = 2131363136;

    public static final int searchIcon = 2131363137;

    public static final int searchInEmail = 2131363138;

    public static final int search_badge = 2131363139;

    public static final int search_bar = 2131363140;

    public static final int search_button = 2131363141;

    public static final int search_close_btn = 2131363142;

    public static final int search_count = 2131363143;

    public static final int search_editText = 2131363144;

    public static final int search_edit_frame = 2131363145;

    public static final int search_go_btn = 2131363146;

    public static final int search_header = 2131363147;

    public static final int search_header_text = 2131363148;

    public static final int search_in = 2131363149;

    public static final int search_in_text_view = 2131363150;

    public static final int search_mag_icon = 2131363151;

    public static final int search_next = 2131363152;

    public static final int search_plate = 2131363153;

    public static final int search_prev = 2131363154;

    public static final int search_progress_bar = 2131363155;

    /**
     * This blank final takes 2131363157. search_progress_bar is 2131363155 and search_src_text is
     * 2131363160, so 2131363156, 2131363158 and 2131363159 are unnamed.
     */
    public static final int search_results;

    public static final int search_src_text = 2131363160;

    public static final int search_view = 2131363161;

    public static final int search_voice_btn = 2131363162;

    public static final int secondary_pane;

    public static final int select_button = 2131363172;

    public static final int select_dialog_listview = 2131363173;

    public static final int select_from_contacts;

    public static final int select_from_contacts_bcc = 2131363175;

    public static final int select_from_contacts_cc = 2131363176;

    public static final int select_from_contacts_to = 2131363177;

    public static final int select_only_from_favorites = 2131363178;

    public static final int select_only_header = 2131363179;

    public static final int select_only_with_attachments = 2131363180;

    public static final int selectallitem = 2131363181;

    public static final int selected = 2131363182;

    public static final int selection_type = 2131363185;

    public static final int selector = 2131363186;

    public static final int send = 2131363187;

    public static final int send_as_attachment = 2131363188;

    public static final int send_email_btn = 2131363189;

    public static final int senders = 2131363190;

    public static final int settings = 2131363192;

    public static final int settings_fragment = 2131363193;

    public static final int setup_fragment = 2131363194;

    public static final int shadow_background = 2131363196;

    public static final int share = 2131363197;

    public static final int sharedValueSet = 2131363198;

    public static final int sharedValueUnset = 2131363199;

    public static final int shortcut = 2131363200;

    public static final int shortcut_list = 2131363201;

    public static final int showCustom = 2131363202;

    public static final int showHome = 2131363203;

    public static final int showTitle = 2131363204;

    public static final int show_accounts = 2131363205;

    /**
     * The show_conflict and show_proposed_times fields alternate between blank finals and inline
     * constants. For example, show_conflicts_container_collapsed (blank, 2131363209) sits next to
     * show_conflicts_details_expanded (inline, 2131363210). A switch can use only the inline ones
     * as case labels.
     */
    public static final int show_conflict_details;

    public static final int show_conflicts;

    public static final int show_conflicts_container_collapsed;

    public static final int show_conflicts_details_expanded = 2131363210;

    public static final int show_conflicts_expanded;

    public static final int show_date = 2131363212;

    public static final int show_details = 2131363213;

    public static final int show_more;

    public static final int show_network_images = 2131363215;

    public static final int show_password = 2131363216;

    public static final int show_pictures = 2131363217;

    public static final int show_proposed_times;

    public static final int show_proposed_times_collapsed = 2131363219;

    public static final int show_proposed_times_container_collapsed;

    public static final int show_proposed_times_details_expanded = 2131363221;

    public static final int show_proposed_times_details_image;

    public static final int show_proposed_times_details_text;

    public static final int show_proposed_times_expanded;

    public static final int show_quick_text_list_dialog = 2131363225;

    public static final int signature_body_text = 2131363227;

    public static final int sin = 2131363228;

    public static final int skipped = 2131363230;

    public static final int slide = 2131363231;

    public static final int smime_encrypt = 2131363232;

    public static final int smime_settings = 2131363233;

    public static final int smime_sign = 2131363234;

    public static final int smime_signature_details_icon = 2131363235;

    public static final int smime_signature_details_text = 2131363236;

    public static final int smime_signed_icon = 2131363237;

    public static final int snackbar_action = 2131363238;

    public static final int snackbar_text = 2131363239;

    public static final int snooze_button = 2131363242;

    public static final int south = 2131363243;

    public static final int space;

    public static final int spacer = 2131363245;

    public static final int special_effects_controller_view_tag = 2131363246;

    public static final int spinner = 2131363247;

    public static final int spinner_item;

    public static final int spinners_table = 2131363249;

    public static final int spline = 2131363250;

    public static final int split_action_bar = 2131363251;

    public static final int spread = 2131363252;

    public static final int spread_inside = 2131363253;

    public static final int spring = 2131363254;

    public static final int square = 2131363255;

    public static final int src_atop = 2131363256;

    public static final int src_in = 2131363257;

    public static final int src_over = 2131363258;

    public static final int standard = 2131363259;

    public static final int star = 2131363260;

    public static final int start = 2131363261;

    public static final int startHorizontal = 2131363262;

    public static final int startToEnd = 2131363263;

    public static final int startVertical = 2131363264;

    /**
     * start_date through start_time_home_tz are blank finals covering 2131363265 to 2131363268.
     * They follow startVertical (2131363264) because '_' (95) sorts after 'V' (86).
     */
    public static final int start_date;

    public static final int start_date_home_tz;

    public static final int start_time;

    public static final int start_time_home_tz;

    public static final int staticLayout = 2131363269;

    public static final int staticPostLayout = 2131363270;

    /**
     * This blank final takes 2131363272, and stop follows inline at 2131363274. 2131363271 and
     * 2131363273 are unnamed.
     */
    public static final int status;

    public static final int stop = 2131363274;

    public static final int stretch = 2131363282;

    public static final int sub_header_contents_collapsed = 2131363283;

    public static final int sub_header_contents_expanded = 2131363284;

    public static final int subject = 2131363285;

    public static final int subjectText = 2131363286;

    public static final int subject_divider = 2131363287;

    public static final int subject_line_text = 2131363288;

    public static final int submenuarrow = 2131363289;

    public static final int submit_area = 2131363290;

    public static final int swipe_to_refresh_container;

    public static final int switcher;

    public static final int sync;

    public static final int sync_frequency_spinner = 2131363297;

    public static final int sync_restrictions_info = 2131363298;

    public static final int sync_restrictions_info_image = 2131363299;

    public static final int sync_restrictions_info_text = 2131363300;

    public static final int sync_revert_spinner = 2131363301;

    public static final int sync_settings = 2131363302;

    public static final int tabMode = 2131363303;

    /**
     * Six values, 2131363304 to 2131363309, are unnamed between tabMode (2131363303) and this
     * field. The tag_ fields then run consecutively up to 2131363322.
     */
    public static final int tag_accessibility_actions = 2131363310;

    public static final int tag_accessibility_clickable_spans = 2131363311;

    public static final int tag_accessibility_heading = 2131363312;

    public static final int tag_accessibility_pane_title = 2131363313;

    public static final int tag_on_apply_window_listener = 2131363314;

    public static final int tag_on_receive_content_listener = 2131363315;

    public static final int tag_on_receive_content_mime_types = 2131363316;

    public static final int tag_screen_reader_focusable = 2131363317;

    public static final int tag_state_description = 2131363318;

    public static final int tag_transition_group = 2131363319;

    public static final int tag_unhandled_key_event_manager = 2131363320;

    public static final int tag_unhandled_key_listeners = 2131363321;

    public static final int tag_window_insets_animation_callback = 2131363322;

    public static final int tap_to_configure = 2131363323;

    /**
     * Eighteen values, 2131363324 to 2131363341, lie unnamed between tap_to_configure (2131363323)
     * and this field at 2131363342.
     */
    public static final int tentative = 2131363342;

    public static final int tentative_color = 2131363343;

    public static final int tentative_layout = 2131363344;

    public static final int text = 2131363345;

    /**
     * text1 and text2 are blank finals with 2131363346 and 2131363347. They sit between the inline
     * text (2131363345) and textInputLayout_email (2131363349), because digits (48 to 57) sort
     * before uppercase letters.
     */
    public static final int text1;

    public static final int text2;

    public static final int textInputLayout_email = 2131363349;

    public static final int textSpacerNoButtons = 2131363350;

    public static final int textSpacerNoTitle = 2131363351;

    public static final int textView1 = 2131363354;

    public static final int text_input_end_icon = 2131363355;

    public static final int text_input_error_icon = 2131363356;

    public static final int text_input_start_icon = 2131363357;

    public static final int textinput_counter = 2131363358;

    public static final int textinput_error = 2131363359;

    public static final int textinput_helper_text = 2131363360;

    public static final int textinput_placeholder = 2131363361;

    public static final int textinput_prefix_text = 2131363362;

    public static final int textinput_suffix_text = 2131363363;

    public static final int three_pane = 2131363364;

    public static final int time;

    public static final int timezone_button;

    public static final int timezone_button_row;

    public static final int timezone_footer = 2131363368;

    public static final int timezone_textView;

    public static final int timezone_textview_row;

    /**
     * This blank final takes 2131363371. titleDividerNoCustom (2131363372) follows inline, and
     * "titleD" sorts before "title_" because 'D' (68) precedes '_' (95).
     */
    public static final int title;

    public static final int titleDividerNoCustom = 2131363372;

    public static final int title_info = 2131363373;

    public static final int title_template = 2131363374;

    public static final int to = 2131363375;

    public static final int to_content = 2131363376;

    public static final int to_label = 2131363377;

    public static final int to_row;

    public static final int to_row_home_tz;

    public static final int today_icon_background = 2131363380;

    public static final int today_icon_day = 2131363381;

    public static final int top = 2131363384;

    public static final int topPanel = 2131363385;

    public static final int top_button_calendar_color = 2131363386;

    public static final int top_button_calendar_name = 2131363387;

    public static final int top_button_date = 2131363388;

    public static final int top_divider = 2131363389;

    public static final int top_divider_past_present;

    public static final int top_divider_simple;

    public static final int touch_outside = 2131363393;

    public static final int transition_clip = 2131363398;

    public static final int transition_current_scene = 2131363399;

    public static final int transition_image_transform = 2131363400;

    public static final int transition_layout_save = 2131363401;

    public static final int transition_pause_alpha = 2131363402;

    public static final int transition_position = 2131363403;

    public static final int transition_scene_layoutid_cache = 2131363404;

    public static final int transition_transform = 2131363405;

    public static final int triangle = 2131363406;

    public static final int trust_certificate_checkbox = 2131363407;

    public static final int two_pane = 2131363408;

    public static final int txtManifest = 2131363409;

    public static final int txtManifestLabel = 2131363410;

    public static final int txtPackageLabel = 2131363411;

    public static final int txtPackageName = 2131363412;

    public static final int txtRedirect = 2131363413;

    public static final int txtRedirectLabel = 2131363414;

    public static final int txtSignature = 2131363415;

    public static final int txtSignatureLabel = 2131363416;

    public static final int txtTitle = 2131363417;

    public static final int unchecked = 2131363419;

    public static final int uniform = 2131363420;

    public static final int unlabeled = 2131363421;

    public static final int unread_count = 2131363422;

    public static final int unread_count_widget_badge_text = 2131363423;

    public static final int unread_count_widget_badge_text_mailbox_name = 2131363424;

    public static final int unread_count_widget_image = 2131363425;

    /**
     * until (2131363426) and until_row (2131363428) are blank finals, while until_label
     * (2131363427) between them is inline. Adjacent values therefore give no hint of which kind a
     * field is.
     */
    public static final int until;

    public static final int until_label = 2131363427;

    public static final int until_row;

    public static final int up = 2131363429;

    public static final int update_password = 2131363430;

    public static final int upgrade_msg = 2131363432;

    public static final int upgrade_msg_webview = 2131363433;

    public static final int useLogo = 2131363434;

    public static final int user_id = 2131363435;

    public static final int user_list = 2131363436;

    public static final int username = 2131363438;

    public static final int username_wrapper = 2131363439;

    public static final int value = 2131363440;

    public static final int version = 2131363443;

    public static final int vertical = 2131363444;

    public static final int vertical_guideline = 2131363446;

    public static final int vertical_only = 2131363447;

    public static final int view_offset_helper = 2131363448;

    public static final int view_transition = 2131363449;

    public static final int view_tree_lifecycle_owner = 2131363450;

    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131363451;

    public static final int view_tree_saved_state_registry_owner = 2131363452;

    public static final int view_tree_view_model_store_owner = 2131363453;

    /**
     * visibility and visibility_row are blank finals with 2131363454 and 2131363455. visible
     * (2131363456) resumes inline, since "visibl" is a prefix of "visible" and so sorts before
     * it... the earlier two share "visibili", which sorts first because 'i' (105) precedes 'l'
     * (108).
     */
    public static final int visibility;

    public static final int visibility_row;

    public static final int visible = 2131363456;

    public static final int visible_check_box;

    public static final int visible_removing_fragment_view_tag = 2131363458;

    public static final int waiting_for_sync_message = 2131363463;

    public static final int webView1 = 2131363464;

    public static final int weekGroup;

    public static final int weekGroup2;

    public static final int west = 2131363467;

    public static final int whats_new_activity_branding_image = 2131363468;

    public static final int whats_new_activity_button = 2131363469;

    public static final int whats_new_activity_header = 2131363470;

    public static final int whats_new_activity_pager = 2131363471;

    public static final int whats_new_activity_subheader = 2131363472;

    public static final int whats_new_activity_tablayout = 2131363473;

    public static final int whats_new_feature_item_description = 2131363474;

    public static final int whats_new_permission_item_description = 2131363475;

    public static final int whats_new_permission_item_image = 2131363476;

    public static final int whats_new_permission_item_title = 2131363477;

    /**
     * when, when_datetime, when_repeat, when_row, where, where_row and who are blank finals on the
     * consecutive values 2131363478 to 2131363484. wide continues inline at 2131363485.
     */
    public static final int when;

    public static final int when_datetime;

    public static final int when_repeat;

    public static final int when_row;

    public static final int where;

    public static final int where_row;

    public static final int who;

    public static final int wide = 2131363485;

    public static final int widget_attachment = 2131363486;

    public static final int widget_compose = 2131363487;

    public static final int widget_date = 2131363488;

    public static final int widget_error_button = 2131363489;

    public static final int widget_error_text = 2131363490;

    public static final int widget_from = 2131363491;

    public static final int widget_header = 2131363492;

    public static final int widget_important_high = 2131363493;

    public static final int widget_invite = 2131363494;

    public static final int widget_invite_recurrent = 2131363495;

    public static final int widget_last_sync = 2131363496;

    public static final int widget_last_sync_time = 2131363497;

    public static final int widget_locked = 2131363498;

    public static final int widget_lockscreen_background = 2131363499;

    public static final int widget_lockscreen_icon = 2131363500;

    public static final int widget_lockscreen_text = 2131363501;

    public static final int widget_message = 2131363502;

    /**
     * widget_new_event (2131363503) and widget_row (2131363504) are the only blank finals among
     * the widget_ fields. They fall between widget_message (2131363502) and widget_star
     * (2131363505).
     */
    public static final int widget_new_event;

    public static final int widget_row;

    public static final int widget_star = 2131363505;

    public static final int widget_subject = 2131363506;

    public static final int widget_tap = 2131363507;

    public static final int widget_title = 2131363508;

    /**
     * withText, with_icon and withinBounds hold 2131363509, 2131363510 and 2131363511. The fifth
     * character orders them: 'T' (84) < '_' (95) < 'i' (105).
     */
    public static final int withText = 2131363509;

    public static final int with_icon = 2131363510;

    public static final int withinBounds = 2131363511;

    /**
     * This blank final takes 2131363512, between withinBounds (2131363511) and wrap (2131363513).
     */
    public static final int wk_label;

    public static final int wrap = 2131363513;

    public static final int wrap_content = 2131363514;

    public static final int wrap_content_constrained = 2131363515;

    /**
     * This is 2131363516, after wrap_content_constrained (2131363515). "wrap_" sorts before
     * "wrapp" because '_' (95) precedes 'p' (112).
     */
    public static final int wrapper = 2131363516;

    public static final int x_left = 2131363517;

    public static final int x_right = 2131363518;

    public static final int year_fragment = 2131363521;

    public static final int yubikit_prompt_cancel_btn = 2131363522;

    public static final int yubikit_prompt_enable_nfc_btn = 2131363523;

    public static final int yubikit_prompt_help_text_view = 2131363524;

    /**
     * This is the largest value in the class, 2131363525. The values span 2131363525 - 2131361793
     * = 1732, and the headroom to Integer.MAX_VALUE is 2147483647 - 2131363525 = 16120122.
     */
    public static final int yubikit_prompt_title = 2131363525;

    // Assigned at class initialization, so these are not inlined as compile-time constants.
    static {
        // The block runs once, when the JVM initializes ViewIds3, for example on the first read of
        // any blank final from elsewhere. The JVM's class-initialization locking makes the values
        // assigned here visible to any thread that reads them afterwards. Reading an inline
        // constant such as above does not start initialization, because its value was copied into
        // the reading code.
        accept = 2131361810;
        // None of these assignments reads another field, so their order inside the block has no
        // effect on the results. Java requires each blank final to be assigned exactly once here:
        // dropping an assignment or adding a second one fails compilation.
        account = 2131361844;
        account_name = 2131361872;
        account_type = 2131361904;
        action_add_widget = 2131361911;
        action_cancel = 2131361921;
        action_checkbox = 2131361922;
        action_divider = 2131361926;
        action_done = 2131361927;
        action_icon = 2131361929;
        action_menu_done = 2131361933;
        action_name = 2131361938;
        action_refresh = 2131361940;
        action_search = 2131361941;
        action_settings = 2131361943;
        action_today = 2131361952;
        add_attendees_row = 2131361969;
        agenda_events_list = 2131361993;
        agenda_item_color = 2131361994;
        agenda_item_text_container = 2131361995;
        agenda_sticky_header_list = 2131361996;
        alert_container = 2131362001;
        all_day_row = 2131362005;
        appwidget_loading = 2131362025;
        appwidget_no_events = 2131362026;
        // 2131362030 is two below attachment_count_text's inline 2131362032. The two names are
        // different fields, and neither one's value follows from the other.
        atachment_count_text = 2131362030;
        attachment_download_all = 2131362033;
        attachments = 2131362040;
        attachments_collapsed = 2131362041;
        attendees = 2131362042;
        availability = 2131362049;
        availability_frame = 2131362051;
        availability_row = 2131362053;
        badge = 2131362059;
        botton_space = 2131362082;
        btn_attachment_expand = 2131362093;
        btn_discard = 2131362095;
        btn_done = 2131362096;
        // These eleven assignments give consecutive values 2131362112 to 2131362122, matching the
        // declaration order of calendar through calendars_spinner.
        calendar = 2131362112;
        calendar_account = 2131362113;
        calendar_group = 2131362114;
        calendar_list = 2131362115;
        calendar_name = 2131362116;
        calendar_selector_group = 2131362117;
        calendar_selector_wrapper = 2131362118;
        calendar_textview = 2131362119;
        calendar_textview_secondary = 2131362120;
        calendars = 2131362121;
        calendars_spinner = 2131362122;
        call_attendees_button = 2131362130;
        call_button = 2131362131;
        cancel = 2131362141;
        check_availability = 2131362160;
        color = 2131362183;
        color_square = 2131362191;
        conflict_details = 2131362208;
        conflict_details_collapsed = 2131362209;
        contact_remove = 2131362228;
        content_frame = 2131362248;
        date = 2131362281;
        date_container = 2131362283;
        day = 2131362288;
        day_names = 2131362289;
        day_of_week = 2131362290;
        decline = 2131362297;
        delete = 2131362304;
        description = 2131362312;
        description_row = 2131362314;
        dismiss_all = 2131362353;
        divider = 2131362355;
        done = 2131362360;
        drawer_layout = 2131362373;
        edit = 2131362386;
        email_attendees_button = 2131362431;
        email_attendees_container = 2131362432;
        // endCount, endDate and endSpinner get 2131362444, 2131362445 and 2131362447. The skipped
        // 2131362446 belongs to the inline endGroup, so these blank finals and inline constants
        // draw from one sequence.
        endCount = 2131362444;
        endDate = 2131362445;
        endSpinner = 2131362447;
        end_date = 2131362449;
        end_date_home_tz = 2131362450;
        end_padding = 2131362451;
        end_time = 2131362452;
        end_time_home_tz = 2131362453;
        event_info_buttons_container = 2131362460;
        event_info_headline = 2131362461;
        event_info_loading_msg = 2131362462;
        event_info_scroll_view = 2131362464;
        event_title = 2131362465;
        events_list = 2131362466;
        expand_collapse = 2131362474;
        expandable_text = 2131362475;
        fab_assistant = 2131362482;
        fab_new_event = 2131362489;
        forward_invitation_button = 2131362521;
        freqSpinner = 2131362532;
        from_row = 2131362540;
        from_row_home_tz = 2131362541;
        header = 2131362569;
        hide_conflict_details = 2131362579;
        hide_proposed_times_details_image = 2131362581;
        home_time = 2131362586;
        info_action_delete = 2131362618;
        info_action_edit = 2131362619;
        info_action_refresh_attachments = 2131362620;
        interval = 2131362623;
        intervalPostText = 2131362625;
        intervalPreText = 2131362626;
        invite_location_container = 2131362630;
        invite_recurrence = 2131362631;
        invite_recurrence_layout = 2131362632;
        invites_item_color = 2131362637;
        invites_list = 2131362638;
        is_all_day = 2131362640;
        join_attendees_button = 2131362648;
        late_attendees_button = 2131362659;
        launch_custom_app_button = 2131362660;
        launch_custom_app_container = 2131362661;
        legend = 2131362668;
        list = 2131362675;
        loading_message = 2131362688;
        loading_progress_bar = 2131362691;
        location = 2131362694;
        long_attendee_list = 2131362697;
        long_attendee_list_divider = 2131362698;
        maas_common_toolbar = 2131362701;
        main_frame = 2131362707;
        main_pane = 2131362708;
        manage_sync_set = 2131362712;
        maybe = 2131362744;
        menu_update_app = 2131362775;
        message_text = 2131362785;
        message_view_attachment_divider = 2131362788;
        mini_month = 2131362804;
        mini_month_container = 2131362805;
        monthGroup = 2131362808;
        month_name = 2131362810;
        more_row = 2131362817;
        name = 2131362849;
        name_icon_layout = 2131362850;
        navigation_drawer = 2131362875;
        next_event_container = 2131362888;
        next_event_time = 2131362890;
        ok = 2131362919;
        options = 2131362962;
        organizer = 2131362964;
        organizer_container = 2131362965;
        organizer_label = 2131362966;
        organizer_row = 2131362967;
        pager = 2131362975;
        postEndCount = 2131363010;
        presence = 2131363012;
        propose_new_time_hint = 2131363032;
        proposed_time = 2131363033;
        quickdial = 2131363045;
        refresh_attachments = 2131363058;
        reminder_add = 2131363059;
        reminder_container = 2131363060;
        reminder_icon = 2131363061;
        reminder_items_container = 2131363062;
        reminder_minutes_value = 2131363063;
        reminders_row = 2131363065;
        repeatMonthlyByNthDayOfMonth = 2131363070;
        repeatMonthlyByNthDayOfTheWeek = 2131363071;
        repeat_icon = 2131363072;
        repeats = 2131363073;
        repetition_row = 2131363075;
        reply_with_im_button = 2131363078;
        // The seven response_ assignments give 2131363087 to 2131363093 without a break, so no
        // inline constant lies inside this run.
        response_container = 2131363087;
        response_label = 2131363088;
        response_maybe = 2131363089;
        response_no = 2131363090;
        response_row = 2131363091;
        response_value = 2131363092;
        response_yes = 2131363093;
        scheduler_headline = 2131363127;
        scheduler_layout = 2131363128;
        scroll_view = 2131363134;
        search_results = 2131363157;
        secondary_pane = 2131363168;
        select_from_contacts = 2131363174;
        show_conflict_details = 2131363207;
        show_conflicts = 2131363208;
        show_conflicts_container_collapsed = 2131363209;
        show_conflicts_expanded = 2131363211;
        show_more = 2131363214;
        show_proposed_times = 2131363218;
        show_proposed_times_container_collapsed = 2131363220;
        show_proposed_times_details_image = 2131363222;
        show_proposed_times_details_text = 2131363223;
        show_proposed_times_expanded = 2131363224;
        space = 2131363244;
        spinner_item = 2131363248;
        start_date = 2131363265;
        start_date_home_tz = 2131363266;
        start_time = 2131363267;
        start_time_home_tz = 2131363268;
        status = 2131363272;
        swipe_to_refresh_container = 2131363294;
        switcher = 2131363295;
        sync = 2131363296;
        // text1 gets 2131363346 and text2 gets 2131363347. 2131363348 goes to neither field, and
        // textInputLayout_email then holds 2131363349 inline.
        text1 = 2131363346;
        text2 = 2131363347;
        time = 2131363365;
        timezone_button = 2131363366;
        timezone_button_row = 2131363367;
        timezone_textView = 2131363369;
        timezone_textview_row = 2131363370;
        title = 2131363371;
        to_row = 2131363378;
        to_row_home_tz = 2131363379;
        top_divider_past_present = 2131363390;
        top_divider_simple = 2131363391;
        until = 2131363426;
        until_row = 2131363428;
        visibility = 2131363454;
        visibility_row = 2131363455;
        visible_check_box = 2131363457;
        weekGroup = 2131363465;
        weekGroup2 = 2131363466;
        when = 2131363478;
        when_datetime = 2131363479;
        when_repeat = 2131363480;
        when_row = 2131363481;
        where = 2131363482;
        // where_row gets 2131363483, directly after where (2131363482) and before who
        // (2131363484). The names and values keep the same order here as in the declarations.
        where_row = 2131363483;
        who = 2131363484;
        widget_new_event = 2131363503;
        widget_row = 2131363504;
        // wk_label is the last field assigned, with 2131363512. When this statement completes,
        // every blank final in the class has its value, and class initialization can finish.
        wk_label = 2131363512;
    }
}
