/*
 * Holds a flat table of named int ids, one public static final int per name, with no methods and
 * no shared mutable state. Most fields get a literal initializer and so are compile-time
 * constants, which the Java compiler copies into every class that reads them. The rest are blank
 * finals that the static block at the end assigns when the class is initialized, so callers read
 * them from this class at run time. The values are identifiers to compare or pass by name, not
 * quantities: there are gaps between them, and their order follows the sorted names.
 */
package unnamed;

/**
 * Declared final and given only static fields, so nothing here depends on an instance. Every field
 * is public static final int: either a constant variable (initialized with a literal on its own
 * line) or a blank final (no initializer, assigned once in the static block). The two kinds behave
 * differently for callers, so check which kind a field is before changing or moving its value.
 */
public final class ViewIds6 {
  /**
   * Values rise as the names go down the listing, and the names are sorted by character code, so
   * names with capitals sort before lower-case ones. For example TOP_START (2131361806) comes just
   * before above (2131361808). Keep a new field in its sorted place so a reader can find it and
   * its neighbours.
   */
  public static final int BOTTOM_END = 2131361793;
  public static final int BOTTOM_START = 2131361794;
  /**
   * The ids are not contiguous. 2131361795 and 2131361796 fall between BOTTOM_START and
   * LinearLayout1 but belong to no field, so code must not loop over a numeric range expecting
   * every number to name a field here.
   */
  public static final int LinearLayout1 = 2131361797;
  public static final int NO_DEBUG = 2131361799;
  public static final int SHOW_ALL = 2131361801;
  public static final int SHOW_PATH = 2131361802;
  public static final int SHOW_PROGRESS = 2131361803;
  public static final int TOP_END = 2131361805;
  public static final int TOP_START = 2131361806;
  public static final int above = 2131361808;
  public static final int accelerate = 2131361809;
  public static final int accessibility_action_clickable_span = 2131361811;
  /**
   * The suffixes sort as text, not as numbers: _1 (2131361813) is followed by _10 (2131361814),
   * and _2 only comes at 2131361824. So the suffix can't be turned into an id by adding it to a
   * base. Adding 2 to accessibility_custom_action_0 (2131361812) gives 2131361814, which is _10,
   * not _2. To pick one of these by index, use an explicit lookup that names each field.
   */
  public static final int accessibility_custom_action_0 = 2131361812;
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
  public static final int accessibility_custom_action_2 = 2131361824;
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
  public static final int accessibility_custom_action_4 = 2131361838;
  public static final int accessibility_custom_action_5 = 2131361839;
  public static final int accessibility_custom_action_6 = 2131361840;
  public static final int accessibility_custom_action_7 = 2131361841;
  public static final int accessibility_custom_action_8 = 2131361842;
  public static final int accessibility_custom_action_9 = 2131361843;
  /**
   * accountAndStateParent (2131361845) and accountDisplayName (2131361846) are adjacent, but the
   * next field, actionButton, jumps to 2131361906. A nearby number need not be a nearby field, or
   * any field at all.
   */
  public static final int accountAndStateParent = 2131361845;
  public static final int accountDisplayName = 2131361846;
  public static final int actionButton = 2131361906;
  public static final int actionDown = 2131361907;
  public static final int actionDownUp = 2131361908;
  public static final int actionUp = 2131361909;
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
   * A blank final with no initializer. The static block assigns it 2131361921, which falls between
   * action_bullets (2131361920) and action_checkbox (2131361922). It is not a constant expression,
   * so it can't be used as a switch case label or an annotation value. A reference to it compiles
   * to a field read that starts initialization of this class.
   */
  public static final int action_cancel;
  public static final int action_checkbox = 2131361922;
  public static final int action_close = 2131361923;
  public static final int action_container = 2131361924;
  public static final int action_context_bar = 2131361925;
  public static final int action_divider = 2131361926;
  /**
   * action_done (2131361927) and action_icon (2131361929) are blank finals that sit around the
   * literal action_image (2131361930). Whether a field is literal or blank changes how callers
   * compile against it, not where its number falls.
   */
  public static final int action_done;
  public static final int action_icon;
  public static final int action_image = 2131361930;
  public static final int action_italic = 2131361931;
  public static final int action_menu_divider = 2131361932;
  public static final int action_menu_presenter = 2131361934;
  public static final int action_mode_bar = 2131361935;
  public static final int action_mode_bar_stub = 2131361936;
  public static final int action_mode_close_button = 2131361937;
  /**
   * action_name gets 2131361938 in the static block. That fills the gap between
   * action_mode_close_button (2131361937) and action_numbers (2131361939), so the run 2131361936
   * to 2131361939 mixes both kinds of field.
   */
  public static final int action_name;
  public static final int action_numbers = 2131361939;
  /**
   * These six action_tasks_ fields are all blank finals and take 2131361945 through 2131361950 in
   * declaration order. action_text (2131361951), a literal, follows them directly.
   */
  public static final int action_tasks_info_edit;
  public static final int action_tasks_info_mark_complete;
  public static final int action_tasks_menu_show_completed;
  public static final int action_tasks_menu_show_not_completed;
  public static final int action_tasks_menu_sort_by;
  public static final int action_tasks_update_app;
  public static final int action_text = 2131361951;
  public static final int action_txt_bg_color = 2131361953;
  public static final int action_txt_color = 2131361954;
  public static final int action_underline = 2131361955;
  public static final int actions = 2131361958;
  public static final int activity_chooser_view_content = 2131361960;
  public static final int add = 2131361966;
  public static final int add_host_key = 2131361976;
  public static final int add_more = 2131361978;
  public static final int additional_key_edit = 2131361985;
  public static final int adjust_height = 2131361991;
  public static final int adjust_width = 2131361992;
  public static final int alertTitle = 2131362000;
  public static final int aligned = 2131362002;
  public static final int allStates = 2131362004;
  public static final int always = 2131362009;
  /**
   * The ambilwarna_ names hold eight consecutive values, 2131362011 through 2131362018. As
   * everywhere in this class, they are consecutive only because the sorted names are adjacent, not
   * because of any relation the code relies on.
   */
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
  public static final int arc = 2131362027;
  public static final int asConfigured = 2131362028;
  public static final int async = 2131362029;
  public static final int auto = 2131362044;
  public static final int autoComplete = 2131362045;
  public static final int autoCompleteToEnd = 2131362046;
  public static final int autoCompleteToStart = 2131362047;
  public static final int availability_color = 2131362050;
  public static final int availability_name = 2131362052;
  public static final int axisRelative = 2131362057;
  public static final int baseline = 2131362064;
  public static final int beginning = 2131362071;
  public static final int below = 2131362072;
  public static final int bestChoice = 2131362073;
  public static final int blocking = 2131362075;
  public static final int blockingStatus = 2131362076;
  public static final int bottom = 2131362080;
  public static final int botton_space = 2131362082;
  public static final int bounce = 2131362083;
  public static final int browser_actions_header_text = 2131362088;
  public static final int browser_actions_menu_item_icon = 2131362089;
  public static final int browser_actions_menu_item_text = 2131362090;
  public static final int browser_actions_menu_items = 2131362091;
  public static final int browser_actions_menu_view = 2131362092;
  public static final int btn_holder = 2131362097;
  public static final int buttonPanel = 2131362103;
  public static final int callMeasure = 2131362123;
  public static final int call_continue = 2131362132;
  public static final int cancel_button = 2131362142;
  public static final int carryVelocity = 2131362143;
  public static final int center = 2131362149;
  public static final int centerCrop = 2131362150;
  public static final int centerInside = 2131362151;
  public static final int chain = 2131362157;
  public static final int chain2 = 2131362158;
  public static final int checkbox = 2131362162;
  public static final int checked = 2131362163;
  public static final int chips_category_title = 2131362165;
  public static final int chips_contact_content = 2131362166;
  public static final int chronometer = 2131362168;
  public static final int circle_center = 2131362169;
  public static final int clear_text = 2131362172;
  public static final int clockwise = 2131362178;
  public static final int closest = 2131362180;
  public static final int collapseActionView = 2131362181;
  /**
   * The color_ fields skip 2131362186 between color_blue and color_gray, and 2131362191 between
   * color_red and color_white. An array indexed by id minus color_black would have empty slots.
   */
  public static final int color_black = 2131362184;
  public static final int color_blue = 2131362185;
  public static final int color_gray = 2131362187;
  public static final int color_green = 2131362188;
  public static final int color_lt_gray = 2131362189;
  public static final int color_red = 2131362190;
  public static final int color_white = 2131362192;
  public static final int color_yellow = 2131362193;
  public static final int com_microsoft_aad_adal_editDummyText = 2131362194;
  public static final int com_microsoft_aad_adal_progressBar = 2131362195;
  public static final int com_microsoft_aad_adal_webView1 = 2131362196;
  public static final int common_auth_webview = 2131362198;
  public static final int common_auth_webview_progressbar = 2131362199;
  public static final int compress = 2131362205;
  public static final int confirm_button = 2131362207;
  public static final int constraint = 2131362211;
  public static final int container = 2131362245;
  public static final int content = 2131362246;
  public static final int contentPanel = 2131362247;
  public static final int contiguous = 2131362249;
  public static final int continuousVelocity = 2131362250;
  public static final int coordinator = 2131362253;
  public static final int cos = 2131362257;
  public static final int counterclockwise = 2131362259;
  public static final int cradle = 2131362260;
  public static final int currentState = 2131362265;
  public static final int custom = 2131362266;
  public static final int customPanel = 2131362267;
  public static final int cut = 2131362271;
  public static final int dark = 2131362279;
  /**
   * date (2131362281) and day (2131362288) are blank finals, while date_picker_actions between
   * them is the literal 2131362284. So a switch over all three can use only date_picker_actions as
   * a case label, and date and day need if/else comparisons.
   */
  public static final int date;
  public static final int date_picker_actions = 2131362284;
  public static final int day;
  public static final int decelerate = 2131362295;
  public static final int decelerateAndComplete = 2131362296;
  public static final int decor_content_parent = 2131362298;
  public static final int default_activity_button = 2131362299;
  public static final int default_colors = 2131362300;
  public static final int deltaRelative = 2131362310;
  public static final int design_bottom_sheet = 2131362315;
  public static final int design_menu_item_action_area = 2131362316;
  public static final int design_menu_item_action_area_stub = 2131362317;
  public static final int design_menu_item_text = 2131362318;
  public static final int design_navigation_view = 2131362319;
  public static final int dialog_button = 2131362320;
  public static final int disableHome = 2131362346;
  public static final int disjoint = 2131362352;
  public static final int divider = 2131362355;
  public static final int down = 2131362361;
  public static final int dragAnticlockwise = 2131362365;
  public static final int dragClockwise = 2131362366;
  public static final int dragDown = 2131362367;
  public static final int dragEnd = 2131362368;
  public static final int dragLeft = 2131362369;
  public static final int dragRight = 2131362370;
  public static final int dragStart = 2131362371;
  public static final int dragUp = 2131362372;
  /**
   * drawer_layout is assigned 2131362373 at initialization, exactly between dragUp (2131362372)
   * and dropdown_menu (2131362374).
   */
  public static final int drawer_layout;
  public static final int dropdown_menu = 2131362374;
  public static final int dual_screen_content = 2131362375;
  public static final int dual_screen_empty_view = 2131362376;
  public static final int dual_screen_layout = 2131362377;
  public static final int easeIn = 2131362381;
  public static final int easeInOut = 2131362382;
  public static final int easeOut = 2131362383;
  public static final int east = 2131362384;
  public static final int edge = 2131362385;
  public static final int editPassword = 2131362387;
  public static final int editUserName = 2131362388;
  public static final int edit_contact = 2131362389;
  public static final int edit_query = 2131362402;
  /**
   * The edit_task and edit_tasks_ names form one unbroken run. edit_query is 2131362402, and the
   * blank finals start at 2131362403 and go up to 2131362421. Three literals are set inside the
   * run: edit_tasks_due_date_label (2131362409), edit_tasks_recurrence_label (2131362416) and
   * edit_tasks_start_date_label (2131362422). So each _label field is a constant, but the field it
   * sorts next to is not.
   */
  public static final int edit_task_action_cancel;
  public static final int edit_task_action_done;
  public static final int edit_tasks_account_name;
  public static final int edit_tasks_description;
  public static final int edit_tasks_due_date;
  public static final int edit_tasks_due_date_clear;
  /**
   * This literal takes 2131362409, the one value between edit_tasks_due_date_clear (2131362408,
   * static block) and edit_tasks_enable_reminder (2131362410, static block).
   */
  public static final int edit_tasks_due_date_label = 2131362409;
  public static final int edit_tasks_enable_reminder;
  public static final int edit_tasks_folder_name;
  public static final int edit_tasks_high_prority;
  public static final int edit_tasks_mark_complete;
  public static final int edit_tasks_name;
  public static final int edit_tasks_recurrence;
  /**
   * This literal sits at 2131362416, between edit_tasks_recurrence (2131362415) and
   * edit_tasks_reminder_date (2131362417), both of which are assigned in the static block.
   */
  public static final int edit_tasks_recurrence_label = 2131362416;
  public static final int edit_tasks_reminder_date;
  public static final int edit_tasks_reminder_time;
  public static final int edit_tasks_select_folder;
  public static final int edit_tasks_start_date;
  public static final int edit_tasks_start_date_clear;
  public static final int edit_tasks_start_date_label = 2131362422;
  public static final int edit_text_id = 2131362423;
  public static final int editor = 2131362424;
  public static final int elastic = 2131362427;
  public static final int email = 2131362428;
  public static final int embed = 2131362439;
  public static final int end = 2131362443;
  public static final int endToStart = 2131362448;
  public static final int errorTextView = 2131362456;
  public static final int error_message = 2131362457;
  public static final int escape = 2131362458;
  public static final int expand_activities_button = 2131362473;
  public static final int expandedStateImage = 2131362476;
  public static final int expanded_menu = 2131362478;
  public static final int fab_expand_menu_button = 2131362484;
  public static final int fab_label = 2131362486;
  /**
   * fab_new_task is assigned 2131362491. The literals around it, fab_label (2131362486) and fade
   * (2131362495), are not adjacent to it, so there are unused numbers on both sides.
   */
  public static final int fab_new_task;
  public static final int fade = 2131362495;
  public static final int fill = 2131362500;
  public static final int filled = 2131362503;
  public static final int fitCenter = 2131362505;
  public static final int fitEnd = 2131362506;
  public static final int fitStart = 2131362507;
  public static final int fitXY = 2131362509;
  public static final int fixed = 2131362510;
  public static final int flip = 2131362511;
  public static final int flipper = 2131362512;
  public static final int floating = 2131362513;
  public static final int forever = 2131362518;
  public static final int fragment_container_view_tag = 2131362524;
  /**
   * The three fragment_placeholder fields get 2131362525, 2131362528 and 2131362529 in the static
   * block. fragment_container_view_tag (2131362524) comes before them and frost (2131362542) after
   * them.
   */
  public static final int fragment_placeholder;
  public static final int fragment_placeholder_tasks_info;
  public static final int fragment_placeholder_tasks_lists;
  public static final int frost = 2131362542;
  public static final int fullscreen_header = 2131362543;
  public static final int ghost_view = 2131362544;
  public static final int ghost_view_holder = 2131362545;
  public static final int go_to_playstore_link = 2131362549;
  public static final int gone = 2131362550;
  public static final int group_divider = 2131362555;
  public static final int header_title = 2131362576;
  public static final int hide_ime_id = 2131362580;
  public static final int home = 2131362584;
  public static final int homeAsUp = 2131362585;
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
  public static final int immediateStop = 2131362602;
  public static final int included = 2131362615;
  public static final int indeterminate = 2131362616;
  public static final int info = 2131362617;
  public static final int initialization_failed = 2131362621;
  public static final int invisible = 2131362627;
  public static final int inward = 2131362639;
  public static final int issuerText = 2131362642;
  public static final int italic = 2131362643;
  public static final int item_touch_helper_previous_elevation = 2131362647;
  public static final int jumpToEnd = 2131362650;
  public static final int jumpToStart = 2131362651;
  public static final int labeled = 2131362658;
  public static final int layout = 2131362662;
  public static final int left = 2131362663;
  public static final int leftToRight = 2131362664;
  public static final int legacy = 2131362667;
  public static final int light = 2131362669;
  public static final int line1 = 2131362670;
  public static final int line3 = 2131362671;
  public static final int linear = 2131362674;
  public static final int listMode = 2131362676;
  public static final int list_item = 2131362680;
  public static final int list_panel = 2131362681;
  public static final int m3_side_sheet = 2131362699;
  /**
   * maas_common_toolbar (2131362701) sits after the literal m3_side_sheet (2131362699).
   * mark_complete (2131362714) and mark_delete (2131362715) are consecutive blank finals, followed
   * by the literal marquee at 2131362719.
   */
  public static final int maas_common_toolbar;
  public static final int mark_complete;
  public static final int mark_delete;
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
  public static final int message = 2131362776;
  public static final int middle = 2131362802;
  public static final int mini = 2131362803;
  public static final int month_grid = 2131362809;
  public static final int month_navigation_bar = 2131362811;
  public static final int month_navigation_fragment_toggle = 2131362812;
  public static final int month_navigation_next = 2131362813;
  public static final int month_navigation_previous = 2131362814;
  public static final int month_title = 2131362815;
  public static final int motion_base = 2131362818;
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
  public static final int multiply = 2131362846;
  public static final int myselector = 2131362848;
  /**
   * name_icon_layout is assigned 2131362850 in the static block. Its nearest literals are
   * myselector (2131362848) and navigation_bar_item_active_indicator_view (2131362863).
   */
  public static final int name_icon_layout;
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
  /**
   * navigation_drawer gets 2131362875 at class initialization, filling the slot between
   * navigation_docs_container (2131362874) and navigation_email (2131362876). The navigation_
   * container pairs around it are constants.
   */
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
  public static final int noState = 2131362892;
  public static final int none = 2131362895;
  public static final int normal = 2131362896;
  public static final int north = 2131362897;
  public static final int notification_background = 2131362910;
  public static final int notification_main_column = 2131362911;
  public static final int notification_main_column_container = 2131362912;
  public static final int number_list = 2131362917;
  public static final int off = 2131362918;
  public static final int on = 2131362920;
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
  public static final int optimizing_text = 2131362961;
  public static final int outline = 2131362971;
  public static final int outward = 2131362972;
  public static final int overshoot = 2131362973;
  public static final int packed = 2131362974;
  public static final int parallax = 2131362977;
  public static final int parent = 2131362978;
  public static final int parentPanel = 2131362979;
  public static final int parentRelative = 2131362980;
  public static final int parent_matrix = 2131362981;
  public static final int password = 2131362982;
  public static final int password_toggle = 2131362983;
  public static final int path = 2131362985;
  public static final int pathRelative = 2131362986;
  public static final int percent = 2131362988;
  public static final int pin = 2131362999;
  public static final int pinEditText = 2131363000;
  public static final int position = 2131363009;
  public static final int postLayout = 2131363011;
  public static final int pressed = 2131363015;
  public static final int progressBar = 2131363026;
  public static final int progress_circular = 2131363028;
  public static final int progress_horizontal = 2131363029;
  public static final int prompt_after_days_spinner = 2131363031;
  public static final int quick_dial_number = 2131363043;
  public static final int radio = 2131363050;
  public static final int radioButton = 2131363051;
  public static final int rectangles = 2131363057;
  public static final int report_drawn = 2131363079;
  public static final int resize_threshold = 2131363083;
  public static final int resize_threshold_header = 2131363084;
  public static final int resize_threshold_wrapper = 2131363085;
  public static final int retry = 2131363095;
  public static final int reverseSawtooth = 2131363096;
  public static final int rich_edit_text_container = 2131363100;
  public static final int right = 2131363104;
  public static final int rightToLeft = 2131363105;
  public static final int right_icon = 2131363107;
  public static final int right_side = 2131363109;
  public static final int rounded = 2131363113;
  public static final int row_index_key = 2131363114;
  public static final int save_non_transition_alpha = 2131363122;
  public static final int save_overlay_view = 2131363123;
  public static final int sawtooth = 2131363125;
  public static final int scale = 2131363126;
  public static final int screen = 2131363129;
  public static final int scrollIndicatorDown = 2131363131;
  public static final int scrollIndicatorUp = 2131363132;
  public static final int scrollView = 2131363133;
  public static final int scrollable = 2131363135;
  public static final int search_badge = 2131363139;
  public static final int search_bar = 2131363140;
  public static final int search_button = 2131363141;
  public static final int search_close_btn = 2131363142;
  public static final int search_edit_frame = 2131363145;
  public static final int search_go_btn = 2131363146;
  public static final int search_mag_icon = 2131363151;
  public static final int search_plate = 2131363153;
  public static final int search_src_text = 2131363160;
  public static final int search_voice_btn = 2131363162;
  public static final int select_dialog_listview = 2131363173;
  public static final int selected = 2131363182;
  public static final int selected_folder_name = 2131363183;
  public static final int selection_type = 2131363185;
  public static final int sharedValueSet = 2131363198;
  public static final int sharedValueUnset = 2131363199;
  public static final int shortcut = 2131363200;
  public static final int showCustom = 2131363202;
  public static final int showHome = 2131363203;
  public static final int showTitle = 2131363204;
  public static final int show_password = 2131363216;
  public static final int sin = 2131363228;
  public static final int skipped = 2131363230;
  public static final int slide = 2131363231;
  public static final int snackbar_action = 2131363238;
  public static final int snackbar_text = 2131363239;
  public static final int south = 2131363243;
  public static final int space = 2131363244;
  public static final int spacer = 2131363245;
  public static final int special_effects_controller_view_tag = 2131363246;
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
  public static final int start = 2131363261;
  public static final int startHorizontal = 2131363262;
  public static final int startToEnd = 2131363263;
  public static final int startVertical = 2131363264;
  public static final int staticLayout = 2131363269;
  public static final int staticPostLayout = 2131363270;
  public static final int stop = 2131363274;
  public static final int stretch = 2131363282;
  public static final int subjectText = 2131363286;
  public static final int submenuarrow = 2131363289;
  public static final int submit_area = 2131363290;
  /**
   * swipe_to_refresh_container is assigned 2131363294. submit_area (2131363290) and tabMode
   * (2131363303) are the literals on either side.
   */
  public static final int swipe_to_refresh_container;
  public static final int tabMode = 2131363303;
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
  /**
   * The tasks_ blank finals take 2131363324 through 2131363340, except 2131363325. That value is
   * the literal tasks_details, which sorts between tasks_complete and tasks_due_date.
   * tasks_type_container (2131363341), also a literal, closes the run.
   */
  public static final int tasks_complete;
  /**
   * This is the only literal among the tasks_ names before tasks_type_container. A switch over
   * task views can use it directly as a case label, but not its blank-final neighbours.
   */
  public static final int tasks_details = 2131363325;
  public static final int tasks_due_date;
  public static final int tasks_header_container;
  public static final int tasks_importance;
  public static final int tasks_info_complete;
  public static final int tasks_info_description;
  public static final int tasks_info_due_date;
  public static final int tasks_info_importance;
  public static final int tasks_info_recurrence;
  public static final int tasks_info_start_date;
  public static final int tasks_info_subject;
  public static final int tasks_recurrence;
  public static final int tasks_select_view;
  public static final int tasks_start_date;
  public static final int tasks_subject;
  public static final int tasks_summary_view;
  public static final int tasks_type_container = 2131363341;
  /**
   * text (2131363345), text1 (2131363346) and text2 (2131363347) are consecutive only because of
   * how their names sort, as with the accessibility suffixes above.
   */
  public static final int text = 2131363345;
  public static final int text1 = 2131363346;
  public static final int text2 = 2131363347;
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
  public static final int time = 2131363365;
  public static final int title = 2131363371;
  public static final int titleDividerNoCustom = 2131363372;
  public static final int title_template = 2131363374;
  public static final int top = 2131363384;
  public static final int topPanel = 2131363385;
  public static final int top_divider_simple = 2131363391;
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
  public static final int up = 2131363429;
  public static final int upgrade_msg = 2131363432;
  public static final int upgrade_msg_webview = 2131363433;
  public static final int useLogo = 2131363434;
  public static final int user_id = 2131363435;
  public static final int user_list = 2131363436;
  public static final int value = 2131363440;
  public static final int vertical = 2131363444;
  public static final int vertical_guideline = 2131363446;
  public static final int vertical_only = 2131363447;
  public static final int view_offset_helper = 2131363448;
  public static final int view_transition = 2131363449;
  public static final int view_tree_lifecycle_owner = 2131363450;
  public static final int view_tree_on_back_pressed_dispatcher_owner = 2131363451;
  public static final int view_tree_saved_state_registry_owner = 2131363452;
  public static final int view_tree_view_model_store_owner = 2131363453;
  public static final int visible = 2131363456;
  public static final int visible_removing_fragment_view_tag = 2131363458;
  public static final int webView1 = 2131363464;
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
  public static final int wide = 2131363485;
  public static final int widget_error_button = 2131363489;
  public static final int widget_error_text = 2131363490;
  public static final int widget_lockscreen_background = 2131363499;
  public static final int widget_lockscreen_icon = 2131363500;
  public static final int widget_lockscreen_text = 2131363501;
  public static final int withText = 2131363509;
  public static final int with_icon = 2131363510;
  public static final int withinBounds = 2131363511;
  public static final int wrap = 2131363513;
  public static final int wrap_content = 2131363514;
  public static final int wrap_content_constrained = 2131363515;
  public static final int x_left = 2131363517;
  public static final int x_right = 2131363518;
  /**
   * The yubikit_prompt_ fields end the listing, and yubikit_prompt_title (2131363525) is its
   * highest value. The ids in this class lie between BOTTOM_END (2131361793) and that value, far
   * below the int limit of 2147483647.
   */
  public static final int yubikit_prompt_cancel_btn = 2131363522;
  public static final int yubikit_prompt_enable_nfc_btn = 2131363523;
  public static final int yubikit_prompt_help_text_view = 2131363524;
  public static final int yubikit_prompt_title = 2131363525;

  // These ids are assigned at class initialization, not as compile-time constants.
  static {
    // Runs once, when ViewIds6 is first initialized, for example on the first read of one of the
    // fields below. Reading a literal field does not start initialization, because the caller
    // holds a copy of the value. Each blank final declared above must be assigned here exactly
    // once: a missing or repeated assignment fails to compile. The block only stores int literals,
    // so initialization can't throw or run other code.
    action_cancel = 2131361921;
    action_done = 2131361927;
    action_icon = 2131361929;
    action_name = 2131361938;
    action_tasks_info_edit = 2131361945;
    action_tasks_info_mark_complete = 2131361946;
    action_tasks_menu_show_completed = 2131361947;
    action_tasks_menu_show_not_completed = 2131361948;
    action_tasks_menu_sort_by = 2131361949;
    action_tasks_update_app = 2131361950;
    // date and day keep the order in which they are declared, with date_picker_actions (a literal)
    // falling numerically between them.
    date = 2131362281;
    day = 2131362288;
    drawer_layout = 2131362373;
    // These edit_task and edit_tasks_ assignments follow declaration order, so each value is one
    // more than the line before, except where a literal _label field takes the skipped number
    // (2131362409 and 2131362416).
    edit_task_action_cancel = 2131362403;
    edit_task_action_done = 2131362404;
    edit_tasks_account_name = 2131362405;
    edit_tasks_description = 2131362406;
    edit_tasks_due_date = 2131362407;
    edit_tasks_due_date_clear = 2131362408;
    edit_tasks_enable_reminder = 2131362410;
    edit_tasks_folder_name = 2131362411;
    edit_tasks_high_prority = 2131362412;
    edit_tasks_mark_complete = 2131362413;
    edit_tasks_name = 2131362414;
    edit_tasks_recurrence = 2131362415;
    edit_tasks_reminder_date = 2131362417;
    edit_tasks_reminder_time = 2131362418;
    edit_tasks_select_folder = 2131362419;
    edit_tasks_start_date = 2131362420;
    edit_tasks_start_date_clear = 2131362421;
    // If a literal field above is changed, callers compiled earlier keep the old number until they
    // are recompiled. If a value here is changed, it is picked up at run time by every caller that
    // reads the field.
    fab_new_task = 2131362491;
    fragment_placeholder = 2131362525;
    fragment_placeholder_tasks_info = 2131362528;
    fragment_placeholder_tasks_lists = 2131362529;
    // maas_common_toolbar, mark_complete, mark_delete, name_icon_layout, navigation_drawer and
    // swipe_to_refresh_container are scattered across the range. Each one fills a slot between
    // literal fields that sort on either side of it.
    maas_common_toolbar = 2131362701;
    mark_complete = 2131362714;
    mark_delete = 2131362715;
    name_icon_layout = 2131362850;
    navigation_drawer = 2131362875;
    swipe_to_refresh_container = 2131363294;
    // The tasks_ values rise one by one from 2131363324 to 2131363340. The single jump, from
    // 2131363324 to 2131363326, leaves room for the literal tasks_details.
    tasks_complete = 2131363324;
    tasks_due_date = 2131363326;
    tasks_header_container = 2131363327;
    tasks_importance = 2131363328;
    tasks_info_complete = 2131363329;
    tasks_info_description = 2131363330;
    tasks_info_due_date = 2131363331;
    tasks_info_importance = 2131363332;
    tasks_info_recurrence = 2131363333;
    tasks_info_start_date = 2131363334;
    tasks_info_subject = 2131363335;
    tasks_recurrence = 2131363336;
    tasks_select_view = 2131363337;
    tasks_start_date = 2131363338;
    tasks_subject = 2131363339;
    // This is the last assignment and the highest value set in the block. After this line, every
    // field of the class holds its final value.
    tasks_summary_view = 2131363340;
  }
}
