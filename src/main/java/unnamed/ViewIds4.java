/*
 * Declares a fixed table of 614 named int constants and nothing else: no methods, no state, no
 * call order to respect. The names are listed in character-code order, and the values rise
 * strictly in that same order, so no two constants share a value. Every value has the same high 16
 * bits, 0x7f0a, so only the low 16 bits tell them apart. Each field is a static final int set from
 * a literal, which makes it a compile-time constant: the Java compiler copies the number into
 * every class that reads it. A changed value therefore reaches those classes only after they are
 * recompiled, and any of these names may serve as a case label in a switch.
 */
package unnamed;

/**
 * The class is final, so no subclass can add to it or hide its fields. Every value lies between
 * 0x7f0a0001 and 0x7f0a06c5, so each is positive and well below Integer.MAX_VALUE. That means zero
 * or any negative int can never equal one of these constants.
 */
public final class ViewIds4 {
  /**
   * BOTTOM_END holds the smallest value here, 0x7f0a0001. Names starting with a capital letter
   * come first because capitals have lower character codes than lowercase letters. A new
   * capitalised name would need a value below 0x7f0a0010, the value of above, to keep values
   * rising with the listing.
   */
  public static final int BOTTOM_END = 0x7f0a0001;

  public static final int BOTTOM_START = 0x7f0a0002;

  /**
   * LinearLayout1 sorts by its first letter, L, so it falls between BOTTOM_START and NO_DEBUG
   * rather than among the lowercase names. Its value 0x7f0a0005 likewise lies between theirs,
   * 0x7f0a0002 and 0x7f0a0007.
   */
  public static final int LinearLayout1 = 0x7f0a0005;

  public static final int NO_DEBUG = 0x7f0a0007;

  public static final int SHOW_ALL = 0x7f0a0009;

  public static final int SHOW_PATH = 0x7f0a000a;

  public static final int SHOW_PROGRESS = 0x7f0a000b;

  /**
   * Between SHOW_PROGRESS at 0x7f0a000b and TOP_END at 0x7f0a000d, the value 0x7f0a000c belongs to
   * no name. Stepping from one constant to the next by adding 1 can therefore land on a number
   * that matches nothing in this table.
   */
  public static final int TOP_END = 0x7f0a000d;

  public static final int TOP_START = 0x7f0a000e;

  /**
   * above is the first lowercase name, at 0x7f0a0010. Every name from here to the end starts with
   * a lowercase letter, so all of them carry larger values than the capitalised names before it.
   */
  public static final int above = 0x7f0a0010;

  public static final int accelerate = 0x7f0a0011;

  public static final int accessibility_action_clickable_span = 0x7f0a0013;

  /**
   * The index in these names cannot be turned into a value by arithmetic. For example,
   * accessibility_custom_action_0 plus 2 gives 0x7f0a0016, which is
   * accessibility_custom_action_10, not accessibility_custom_action_2 at 0x7f0a0020.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0014;

  public static final int accessibility_custom_action_1 = 0x7f0a0015;

  /**
   * The suffix 10 sorts directly after 1 because names are compared character by character, and
   * '1' comes before '2'. So _10 through _19 take 0x7f0a0016 to 0x7f0a001f, ahead of _2.
   */
  public static final int accessibility_custom_action_10 = 0x7f0a0016;

  public static final int accessibility_custom_action_11 = 0x7f0a0017;

  public static final int accessibility_custom_action_12 = 0x7f0a0018;

  public static final int accessibility_custom_action_13 = 0x7f0a0019;

  public static final int accessibility_custom_action_14 = 0x7f0a001a;

  public static final int accessibility_custom_action_15 = 0x7f0a001b;

  public static final int accessibility_custom_action_16 = 0x7f0a001c;

  public static final int accessibility_custom_action_17 = 0x7f0a001d;

  public static final int accessibility_custom_action_18 = 0x7f0a001e;

  public static final int accessibility_custom_action_19 = 0x7f0a001f;

  /**
   * accessibility_custom_action_2 sits at 0x7f0a0020, after all ten names whose suffix starts with
   * 1. In the same way, _3 at 0x7f0a002b comes after _30 and _31.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a0020;

  public static final int accessibility_custom_action_20 = 0x7f0a0021;

  public static final int accessibility_custom_action_21 = 0x7f0a0022;

  public static final int accessibility_custom_action_22 = 0x7f0a0023;

  public static final int accessibility_custom_action_23 = 0x7f0a0024;

  public static final int accessibility_custom_action_24 = 0x7f0a0025;

  public static final int accessibility_custom_action_25 = 0x7f0a0026;

  public static final int accessibility_custom_action_26 = 0x7f0a0027;

  public static final int accessibility_custom_action_27 = 0x7f0a0028;

  public static final int accessibility_custom_action_28 = 0x7f0a0029;

  public static final int accessibility_custom_action_29 = 0x7f0a002a;

  public static final int accessibility_custom_action_3 = 0x7f0a002b;

  public static final int accessibility_custom_action_30 = 0x7f0a002c;

  public static final int accessibility_custom_action_31 = 0x7f0a002d;

  public static final int accessibility_custom_action_4 = 0x7f0a002e;

  public static final int accessibility_custom_action_5 = 0x7f0a002f;

  public static final int accessibility_custom_action_6 = 0x7f0a0030;

  public static final int accessibility_custom_action_7 = 0x7f0a0031;

  public static final int accessibility_custom_action_8 = 0x7f0a0032;

  /**
   * This name closes the run. The 32 suffixes 0 through 31 fill the 32 consecutive values
   * 0x7f0a0014 to 0x7f0a0033 with no gap, but in text order of the suffix. Mapping an index to its
   * constant therefore needs an explicit table.
   */
  public static final int accessibility_custom_action_9 = 0x7f0a0033;

  public static final int accountAndStateParent = 0x7f0a0035;

  public static final int accountDisplayName = 0x7f0a0036;

  /**
   * actionButton jumps to 0x7f0a0072 from accountDisplayName at 0x7f0a0036. That leaves a gap of
   * 0x3c, or 60, values that no name here holds.
   */
  public static final int actionButton = 0x7f0a0072;

  public static final int actionDown = 0x7f0a0073;

  public static final int actionDownUp = 0x7f0a0074;

  public static final int actionUp = 0x7f0a0075;

  /**
   * action_bar follows actionUp because the underscore, code 0x5f, sorts after all capitals (0x41
   * to 0x5a) but before all lowercase letters (0x61 to 0x7a). That is why actionButton,
   * actionDown, actionDownUp and actionUp come first.
   */
  public static final int action_bar = 0x7f0a0078;

  public static final int action_bar_activity_content = 0x7f0a0079;

  public static final int action_bar_container = 0x7f0a007a;

  public static final int action_bar_root = 0x7f0a007b;

  public static final int action_bar_spinner = 0x7f0a007c;

  public static final int action_bar_subtitle = 0x7f0a007d;

  public static final int action_bar_title = 0x7f0a007e;

  public static final int action_bold = 0x7f0a007f;

  public static final int action_bullets = 0x7f0a0080;

  public static final int action_checkbox = 0x7f0a0082;

  public static final int action_close = 0x7f0a0083;

  public static final int action_container = 0x7f0a0084;

  public static final int action_context_bar = 0x7f0a0085;

  public static final int action_divider = 0x7f0a0086;

  public static final int action_icon = 0x7f0a0089;

  public static final int action_image = 0x7f0a008a;

  public static final int action_italic = 0x7f0a008b;

  public static final int action_menu_divider = 0x7f0a008c;

  public static final int action_menu_presenter = 0x7f0a008e;

  public static final int action_mode_bar = 0x7f0a008f;

  public static final int action_mode_bar_stub = 0x7f0a0090;

  public static final int action_mode_close_button = 0x7f0a0091;

  public static final int action_name = 0x7f0a0092;

  public static final int action_numbers = 0x7f0a0093;

  /**
   * action_text at 0x7f0a009f follows action_numbers at 0x7f0a0093 with eleven unused values
   * between them. So the action_ names are not one unbroken run.
   */
  public static final int action_text = 0x7f0a009f;

  public static final int action_txt_bg_color = 0x7f0a00a1;

  public static final int action_txt_color = 0x7f0a00a2;

  public static final int action_underline = 0x7f0a00a3;

  /**
   * actions comes after action_underline because 's' has a higher code than '_', and its value
   * 0x7f0a00a6 keeps the rise.
   */
  public static final int actions = 0x7f0a00a6;

  public static final int activity_chooser_view_content = 0x7f0a00a8;

  public static final int add = 0x7f0a00ae;

  public static final int add_host_key = 0x7f0a00b8;

  public static final int add_more = 0x7f0a00ba;

  public static final int additional_key_edit = 0x7f0a00c1;

  public static final int adjust_height = 0x7f0a00c7;

  public static final int adjust_width = 0x7f0a00c8;

  public static final int alertTitle = 0x7f0a00d0;

  public static final int aligned = 0x7f0a00d2;

  public static final int allStates = 0x7f0a00d4;

  public static final int always = 0x7f0a00d9;

  /**
   * The eight names with this prefix take the consecutive values 0x7f0a00db to 0x7f0a00e2.
   * Inserting a ninth one alphabetically inside the group would leave no free value that keeps the
   * order.
   */
  public static final int ambilwarna_cursor = 0x7f0a00db;

  public static final int ambilwarna_dialogView = 0x7f0a00dc;

  public static final int ambilwarna_newColor_text = 0x7f0a00dd;

  public static final int ambilwarna_state = 0x7f0a00de;

  public static final int ambilwarna_target = 0x7f0a00df;

  public static final int ambilwarna_viewContainer = 0x7f0a00e0;

  public static final int ambilwarna_viewHue = 0x7f0a00e1;

  public static final int ambilwarna_viewSatBri = 0x7f0a00e2;

  public static final int animateToEnd = 0x7f0a00e4;

  public static final int animateToStart = 0x7f0a00e5;

  public static final int antiClockwise = 0x7f0a00e6;

  public static final int anticipate = 0x7f0a00e7;

  public static final int arc = 0x7f0a00eb;

  public static final int asConfigured = 0x7f0a00ec;

  public static final int async = 0x7f0a00ed;

  public static final int auto = 0x7f0a00fc;

  public static final int autoComplete = 0x7f0a00fd;

  public static final int autoCompleteToEnd = 0x7f0a00fe;

  public static final int autoCompleteToStart = 0x7f0a00ff;

  public static final int availability_color = 0x7f0a0102;

  public static final int availability_name = 0x7f0a0104;

  public static final int axisRelative = 0x7f0a0109;

  public static final int baseline = 0x7f0a0110;

  public static final int beginning = 0x7f0a0117;

  public static final int below = 0x7f0a0118;

  public static final int bestChoice = 0x7f0a0119;

  public static final int blocking = 0x7f0a011b;

  public static final int blockingStatus = 0x7f0a011c;

  public static final int bottom = 0x7f0a0120;

  public static final int botton_space = 0x7f0a0122;

  public static final int bounce = 0x7f0a0123;

  public static final int browser_actions_header_text = 0x7f0a0128;

  public static final int browser_actions_menu_item_icon = 0x7f0a0129;

  public static final int browser_actions_menu_item_text = 0x7f0a012a;

  public static final int browser_actions_menu_items = 0x7f0a012b;

  public static final int browser_actions_menu_view = 0x7f0a012c;

  public static final int btn_holder = 0x7f0a0131;

  public static final int buttonPanel = 0x7f0a0137;

  public static final int callMeasure = 0x7f0a014b;

  public static final int call_continue = 0x7f0a0154;

  public static final int cancel_button = 0x7f0a015e;

  public static final int carryVelocity = 0x7f0a015f;

  /**
   * center precedes centerCrop and centerInside because a name that is a prefix of another sorts
   * first. The three take 0x7f0a0165, 0x7f0a0166 and 0x7f0a0167.
   */
  public static final int center = 0x7f0a0165;

  public static final int centerCrop = 0x7f0a0166;

  public static final int centerInside = 0x7f0a0167;

  public static final int chain = 0x7f0a016d;

  /**
   * chain2 is exactly one above chain, but that adjacency does not hold for other numbered names
   * in this table.
   */
  public static final int chain2 = 0x7f0a016e;

  public static final int checkbox = 0x7f0a0172;

  public static final int checked = 0x7f0a0173;

  public static final int chips_category_title = 0x7f0a0175;

  public static final int chips_contact_content = 0x7f0a0176;

  public static final int chronometer = 0x7f0a0178;

  public static final int circle_center = 0x7f0a0179;

  public static final int clear_text = 0x7f0a017c;

  public static final int clockwise = 0x7f0a0182;

  public static final int closest = 0x7f0a0184;

  public static final int collapseActionView = 0x7f0a0185;

  /**
   * The color_ names are not contiguous. color_black is 0x7f0a0188, so color_black plus 2 is
   * 0x7f0a018a, which belongs to no name, and color_gray is 0x7f0a018b. Likewise color_red at
   * 0x7f0a018e is followed by the unused 0x7f0a018f before color_white at 0x7f0a0190.
   */
  public static final int color_black = 0x7f0a0188;

  public static final int color_blue = 0x7f0a0189;

  public static final int color_gray = 0x7f0a018b;

  public static final int color_green = 0x7f0a018c;

  public static final int color_lt_gray = 0x7f0a018d;

  public static final int color_red = 0x7f0a018e;

  public static final int color_white = 0x7f0a0190;

  public static final int color_yellow = 0x7f0a0191;

  public static final int com_microsoft_aad_adal_editDummyText = 0x7f0a0192;

  public static final int com_microsoft_aad_adal_progressBar = 0x7f0a0193;

  public static final int com_microsoft_aad_adal_webView1 = 0x7f0a0194;

  public static final int common_auth_webview = 0x7f0a0196;

  public static final int common_auth_webview_progressbar = 0x7f0a0197;

  public static final int compress = 0x7f0a019d;

  public static final int confirm_button = 0x7f0a019f;

  public static final int constraint = 0x7f0a01a3;

  public static final int container = 0x7f0a01c5;

  public static final int content = 0x7f0a01c6;

  public static final int contentPanel = 0x7f0a01c7;

  public static final int contiguous = 0x7f0a01c9;

  public static final int continuousVelocity = 0x7f0a01ca;

  public static final int coordinator = 0x7f0a01cd;

  public static final int cos = 0x7f0a01d1;

  public static final int counterclockwise = 0x7f0a01d3;

  public static final int cradle = 0x7f0a01d4;

  public static final int currentState = 0x7f0a01d9;

  public static final int custom = 0x7f0a01da;

  public static final int customPanel = 0x7f0a01db;

  public static final int cut = 0x7f0a01df;

  public static final int dark = 0x7f0a01e7;

  public static final int date_picker_actions = 0x7f0a01ec;

  public static final int decelerate = 0x7f0a01f7;

  public static final int decelerateAndComplete = 0x7f0a01f8;

  public static final int decor_content_parent = 0x7f0a01fa;

  public static final int default_activity_button = 0x7f0a01fb;

  public static final int default_colors = 0x7f0a01fc;

  public static final int deltaRelative = 0x7f0a0206;

  public static final int design_bottom_sheet = 0x7f0a020b;

  public static final int design_menu_item_action_area = 0x7f0a020c;

  public static final int design_menu_item_action_area_stub = 0x7f0a020d;

  public static final int design_menu_item_text = 0x7f0a020e;

  public static final int design_navigation_view = 0x7f0a020f;

  public static final int dialog_button = 0x7f0a0210;

  public static final int disableHome = 0x7f0a022a;

  public static final int disjoint = 0x7f0a0230;

  public static final int divider = 0x7f0a0233;

  public static final int down = 0x7f0a0239;

  /**
   * The eight drag names fill 0x7f0a023d through 0x7f0a0244 without a gap. Their alphabetical
   * order (Anticlockwise, Clockwise, Down, End, Left, Right, Start, Up) fixes their values, not
   * any pairing of opposite directions.
   */
  public static final int dragAnticlockwise = 0x7f0a023d;

  public static final int dragClockwise = 0x7f0a023e;

  public static final int dragDown = 0x7f0a023f;

  public static final int dragEnd = 0x7f0a0240;

  public static final int dragLeft = 0x7f0a0241;

  public static final int dragRight = 0x7f0a0242;

  public static final int dragStart = 0x7f0a0243;

  public static final int dragUp = 0x7f0a0244;

  public static final int dropdown_menu = 0x7f0a0246;

  public static final int dual_screen_content = 0x7f0a0247;

  public static final int dual_screen_empty_view = 0x7f0a0248;

  public static final int dual_screen_layout = 0x7f0a0249;

  public static final int easeIn = 0x7f0a024d;

  public static final int easeInOut = 0x7f0a024e;

  public static final int easeOut = 0x7f0a024f;

  public static final int east = 0x7f0a0250;

  public static final int edge = 0x7f0a0251;

  public static final int editPassword = 0x7f0a0253;

  public static final int editUserName = 0x7f0a0254;

  public static final int edit_contact = 0x7f0a0255;

  public static final int edit_query = 0x7f0a0262;

  public static final int edit_text_id = 0x7f0a0277;

  public static final int editor = 0x7f0a0278;

  public static final int elastic = 0x7f0a027b;

  public static final int email = 0x7f0a027c;

  public static final int embed = 0x7f0a0287;

  /**
   * end at 0x7f0a028b sorts before endToStart at 0x7f0a0290 because the shorter prefix comes
   * first. Four values between them belong to no name.
   */
  public static final int end = 0x7f0a028b;

  public static final int endToStart = 0x7f0a0290;

  public static final int errorTextView = 0x7f0a0298;

  public static final int escape = 0x7f0a029a;

  public static final int expand_activities_button = 0x7f0a02a9;

  public static final int expandedStateImage = 0x7f0a02ac;

  public static final int expanded_menu = 0x7f0a02ae;

  public static final int fab_expand_menu_button = 0x7f0a02b4;

  public static final int fab_label = 0x7f0a02b6;

  public static final int fade = 0x7f0a02bf;

  public static final int fill = 0x7f0a02c4;

  public static final int filled = 0x7f0a02c7;

  public static final int fitCenter = 0x7f0a02c9;

  public static final int fitEnd = 0x7f0a02ca;

  public static final int fitStart = 0x7f0a02cb;

  public static final int fitXY = 0x7f0a02cd;

  public static final int fixed = 0x7f0a02ce;

  public static final int flip = 0x7f0a02cf;

  public static final int flipper = 0x7f0a02d0;

  public static final int floating = 0x7f0a02d1;

  public static final int forever = 0x7f0a02d6;

  public static final int fragment_container_view_tag = 0x7f0a02dc;

  public static final int frost = 0x7f0a02ee;

  public static final int fullscreen_header = 0x7f0a02ef;

  public static final int ghost_view = 0x7f0a02f0;

  public static final int ghost_view_holder = 0x7f0a02f1;

  public static final int go_to_playstore_link = 0x7f0a02f5;

  public static final int gone = 0x7f0a02f6;

  public static final int group_divider = 0x7f0a02fb;

  public static final int header_title = 0x7f0a0310;

  public static final int hide_ime_id = 0x7f0a0314;

  public static final int home = 0x7f0a0318;

  public static final int homeAsUp = 0x7f0a0319;

  public static final int honorRequest = 0x7f0a031b;

  public static final int horizontal = 0x7f0a031c;

  public static final int horizontal_guideline = 0x7f0a031e;

  public static final int horizontal_only = 0x7f0a031f;

  public static final int icon = 0x7f0a0320;

  public static final int icon_group = 0x7f0a0321;

  public static final int icon_only = 0x7f0a0322;

  public static final int ifRoom = 0x7f0a0323;

  public static final int ignore = 0x7f0a0324;

  public static final int ignoreRequest = 0x7f0a0325;

  public static final int image = 0x7f0a0326;

  public static final int immediateStop = 0x7f0a032a;

  public static final int included = 0x7f0a0337;

  public static final int indeterminate = 0x7f0a0338;

  public static final int info = 0x7f0a0339;

  public static final int initialization_failed = 0x7f0a033d;

  public static final int invisible = 0x7f0a0343;

  public static final int inward = 0x7f0a034f;

  public static final int issuerText = 0x7f0a0352;

  public static final int italic = 0x7f0a0353;

  public static final int item_touch_helper_previous_elevation = 0x7f0a0357;

  public static final int jumpToEnd = 0x7f0a035a;

  public static final int jumpToStart = 0x7f0a035b;

  public static final int labeled = 0x7f0a0362;

  public static final int layout = 0x7f0a0366;

  public static final int left = 0x7f0a0367;

  public static final int leftToRight = 0x7f0a0368;

  public static final int legacy = 0x7f0a036b;

  public static final int light = 0x7f0a036d;

  /**
   * line1 is 0x7f0a036e and line3 is 0x7f0a036f, adjacent even though no line2 exists. The digit
   * in a name says nothing about the distance between values.
   */
  public static final int line1 = 0x7f0a036e;

  public static final int line3 = 0x7f0a036f;

  public static final int linear = 0x7f0a0372;

  public static final int listMode = 0x7f0a0374;

  public static final int list_item = 0x7f0a0378;

  public static final int m3_side_sheet = 0x7f0a038b;

  public static final int maas_common_toolbar = 0x7f0a038d;

  /**
   * From marquee at 0x7f0a039f through matrix at 0x7f0a03b7, each value in the range has a name.
   * This covers the masked, match_ and all material_ names, 25 constants in a row.
   */
  public static final int marquee = 0x7f0a039f;

  public static final int masked = 0x7f0a03a0;

  public static final int match_constraint = 0x7f0a03a1;

  public static final int match_parent = 0x7f0a03a2;

  public static final int material_clock_display = 0x7f0a03a3;

  public static final int material_clock_display_and_toggle = 0x7f0a03a4;

  public static final int material_clock_face = 0x7f0a03a5;

  public static final int material_clock_hand = 0x7f0a03a6;

  public static final int material_clock_level = 0x7f0a03a7;

  public static final int material_clock_period_am_button = 0x7f0a03a8;

  public static final int material_clock_period_pm_button = 0x7f0a03a9;

  public static final int material_clock_period_toggle = 0x7f0a03aa;

  public static final int material_hour_text_input = 0x7f0a03ab;

  public static final int material_hour_tv = 0x7f0a03ac;

  public static final int material_label = 0x7f0a03ad;

  public static final int material_minute_text_input = 0x7f0a03ae;

  public static final int material_minute_tv = 0x7f0a03af;

  public static final int material_textinput_timepicker = 0x7f0a03b0;

  public static final int material_timepicker_cancel_button = 0x7f0a03b1;

  public static final int material_timepicker_container = 0x7f0a03b2;

  public static final int material_timepicker_mode_button = 0x7f0a03b3;

  public static final int material_timepicker_ok_button = 0x7f0a03b4;

  public static final int material_timepicker_view = 0x7f0a03b5;

  public static final int material_value_index = 0x7f0a03b6;

  public static final int matrix = 0x7f0a03b7;

  /**
   * The eleven meeting_response_ names take 0x7f0a03b9 to 0x7f0a03c3 consecutively. The propose_
   * names sit in the middle because "propose" sorts between "do_not_send" and "send".
   */
  public static final int meeting_response_comments = 0x7f0a03b9;

  public static final int meeting_response_do_not_send = 0x7f0a03ba;

  public static final int meeting_response_propose_checkbox = 0x7f0a03bb;

  public static final int meeting_response_propose_from_date = 0x7f0a03bc;

  public static final int meeting_response_propose_from_time = 0x7f0a03bd;

  public static final int meeting_response_propose_layout = 0x7f0a03be;

  public static final int meeting_response_propose_scheduler = 0x7f0a03bf;

  public static final int meeting_response_propose_to_date = 0x7f0a03c0;

  public static final int meeting_response_propose_to_time = 0x7f0a03c1;

  public static final int meeting_response_send = 0x7f0a03c2;

  public static final int meeting_response_to_send_or_not = 0x7f0a03c3;

  public static final int message = 0x7f0a03d8;

  public static final int middle = 0x7f0a03f2;

  public static final int mini = 0x7f0a03f3;

  public static final int month_grid = 0x7f0a03f9;

  public static final int month_navigation_bar = 0x7f0a03fb;

  public static final int month_navigation_fragment_toggle = 0x7f0a03fc;

  public static final int month_navigation_next = 0x7f0a03fd;

  public static final int month_navigation_previous = 0x7f0a03fe;

  public static final int month_title = 0x7f0a03ff;

  public static final int motion_base = 0x7f0a0402;

  /**
   * The 23 mtrl_ names fill 0x7f0a0406 to 0x7f0a041c with no gap. 0x041c minus 0x0406 is 22, plus
   * one for the first name.
   */
  public static final int mtrl_anchor_parent = 0x7f0a0406;

  public static final int mtrl_calendar_day_selector_frame = 0x7f0a0407;

  public static final int mtrl_calendar_days_of_week = 0x7f0a0408;

  public static final int mtrl_calendar_frame = 0x7f0a0409;

  public static final int mtrl_calendar_main_pane = 0x7f0a040a;

  public static final int mtrl_calendar_months = 0x7f0a040b;

  public static final int mtrl_calendar_selection_frame = 0x7f0a040c;

  public static final int mtrl_calendar_text_input_frame = 0x7f0a040d;

  public static final int mtrl_calendar_year_selector_frame = 0x7f0a040e;

  public static final int mtrl_card_checked_layer_id = 0x7f0a040f;

  public static final int mtrl_child_content_container = 0x7f0a0410;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0a0411;

  public static final int mtrl_motion_snapshot_view = 0x7f0a0412;

  public static final int mtrl_picker_fullscreen = 0x7f0a0413;

  public static final int mtrl_picker_header = 0x7f0a0414;

  public static final int mtrl_picker_header_selection_text = 0x7f0a0415;

  public static final int mtrl_picker_header_title_and_selection = 0x7f0a0416;

  public static final int mtrl_picker_header_toggle = 0x7f0a0417;

  public static final int mtrl_picker_text_input_date = 0x7f0a0418;

  public static final int mtrl_picker_text_input_range_end = 0x7f0a0419;

  public static final int mtrl_picker_text_input_range_start = 0x7f0a041a;

  public static final int mtrl_picker_title_text = 0x7f0a041b;

  public static final int mtrl_view_tag_bottom_padding = 0x7f0a041c;

  public static final int multiply = 0x7f0a041e;

  public static final int myselector = 0x7f0a0420;

  public static final int name_icon_layout = 0x7f0a0422;

  /**
   * The six navigation_bar_item_ names run 0x7f0a042f to 0x7f0a0434. The navigation_ group that
   * follows has one hole: 0x7f0a043b lies between navigation_docs_container and navigation_email
   * and has no name.
   */
  public static final int navigation_bar_item_active_indicator_view = 0x7f0a042f;

  public static final int navigation_bar_item_icon_container = 0x7f0a0430;

  public static final int navigation_bar_item_icon_view = 0x7f0a0431;

  public static final int navigation_bar_item_labels_group = 0x7f0a0432;

  public static final int navigation_bar_item_large_label_view = 0x7f0a0433;

  public static final int navigation_bar_item_small_label_view = 0x7f0a0434;

  public static final int navigation_calendar = 0x7f0a0435;

  public static final int navigation_calendar_container = 0x7f0a0436;

  public static final int navigation_contact = 0x7f0a0437;

  public static final int navigation_contact_container = 0x7f0a0438;

  public static final int navigation_docs = 0x7f0a0439;

  public static final int navigation_docs_container = 0x7f0a043a;

  public static final int navigation_email = 0x7f0a043c;

  public static final int navigation_email_container = 0x7f0a043d;

  public static final int navigation_header_container = 0x7f0a043e;

  public static final int navigation_launcher = 0x7f0a043f;

  public static final int navigation_launcher_container = 0x7f0a0440;

  public static final int never = 0x7f0a0443;

  public static final int neverCompleteToEnd = 0x7f0a0444;

  public static final int neverCompleteToStart = 0x7f0a0445;

  public static final int new_contact = 0x7f0a0446;

  public static final int noState = 0x7f0a044c;

  public static final int none = 0x7f0a044f;

  public static final int normal = 0x7f0a0450;

  public static final int north = 0x7f0a0451;

  public static final int notification_background = 0x7f0a045e;

  public static final int notification_main_column = 0x7f0a045f;

  public static final int notification_main_column_container = 0x7f0a0460;

  public static final int number_list = 0x7f0a0465;

  /**
   * off is 0x7f0a0466 and on is 0x7f0a0468; the value between them, 0x7f0a0467, is held by no name
   * here.
   */
  public static final int off = 0x7f0a0466;

  public static final int on = 0x7f0a0468;

  /**
   * open_search_bar_text_view and the thirteen open_search_view_ names form one gapless run,
   * 0x7f0a0481 to 0x7f0a048e. "bar" sorts before "view", which puts the lone bar entry first.
   */
  public static final int open_search_bar_text_view = 0x7f0a0481;

  public static final int open_search_view_background = 0x7f0a0482;

  public static final int open_search_view_clear_button = 0x7f0a0483;

  public static final int open_search_view_content_container = 0x7f0a0484;

  public static final int open_search_view_divider = 0x7f0a0485;

  public static final int open_search_view_dummy_toolbar = 0x7f0a0486;

  public static final int open_search_view_edit_text = 0x7f0a0487;

  public static final int open_search_view_header_container = 0x7f0a0488;

  public static final int open_search_view_root = 0x7f0a0489;

  public static final int open_search_view_scrim = 0x7f0a048a;

  public static final int open_search_view_search_prefix = 0x7f0a048b;

  public static final int open_search_view_status_bar_spacer = 0x7f0a048c;

  public static final int open_search_view_toolbar = 0x7f0a048d;

  public static final int open_search_view_toolbar_container = 0x7f0a048e;

  public static final int optimization_img = 0x7f0a048f;

  public static final int optimizing_text = 0x7f0a0491;

  public static final int outline = 0x7f0a049b;

  public static final int outward = 0x7f0a049c;

  public static final int overshoot = 0x7f0a049d;

  public static final int packed = 0x7f0a049e;

  public static final int parallax = 0x7f0a04a1;

  public static final int parent = 0x7f0a04a2;

  public static final int parentPanel = 0x7f0a04a3;

  public static final int parentRelative = 0x7f0a04a4;

  public static final int parent_matrix = 0x7f0a04a5;

  public static final int password = 0x7f0a04a6;

  public static final int password_toggle = 0x7f0a04a7;

  public static final int path = 0x7f0a04a9;

  public static final int pathRelative = 0x7f0a04aa;

  public static final int percent = 0x7f0a04ac;

  public static final int pin = 0x7f0a04b7;

  public static final int pinEditText = 0x7f0a04b8;

  public static final int position = 0x7f0a04c1;

  public static final int postLayout = 0x7f0a04c3;

  public static final int pressed = 0x7f0a04c7;

  public static final int progressBar = 0x7f0a04d2;

  public static final int progress_circular = 0x7f0a04d4;

  public static final int progress_horizontal = 0x7f0a04d5;

  public static final int prompt_after_days_spinner = 0x7f0a04d7;

  /**
   * quick_dial_number at 0x7f0a04e3 is the only name starting with q, and the next name, radio, is
   * seven values higher at 0x7f0a04ea.
   */
  public static final int quick_dial_number = 0x7f0a04e3;

  public static final int radio = 0x7f0a04ea;

  public static final int radioButton = 0x7f0a04eb;

  public static final int rectangles = 0x7f0a04f1;

  public static final int report_drawn = 0x7f0a0507;

  public static final int resize_threshold = 0x7f0a050b;

  public static final int resize_threshold_header = 0x7f0a050c;

  public static final int resize_threshold_wrapper = 0x7f0a050d;

  public static final int retry = 0x7f0a0517;

  public static final int reverseSawtooth = 0x7f0a0518;

  public static final int rich_edit_text_container = 0x7f0a051c;

  public static final int right = 0x7f0a0520;

  public static final int rightToLeft = 0x7f0a0521;

  public static final int right_icon = 0x7f0a0523;

  public static final int right_side = 0x7f0a0525;

  public static final int rounded = 0x7f0a0529;

  public static final int row_index_key = 0x7f0a052a;

  public static final int save_non_transition_alpha = 0x7f0a0532;

  public static final int save_overlay_view = 0x7f0a0533;

  public static final int sawtooth = 0x7f0a0535;

  public static final int scale = 0x7f0a0536;

  public static final int screen = 0x7f0a0539;

  public static final int scrollIndicatorDown = 0x7f0a053b;

  public static final int scrollIndicatorUp = 0x7f0a053c;

  public static final int scrollView = 0x7f0a053d;

  public static final int scrollable = 0x7f0a053f;

  public static final int search_badge = 0x7f0a0543;

  public static final int search_bar = 0x7f0a0544;

  public static final int search_button = 0x7f0a0545;

  public static final int search_close_btn = 0x7f0a0546;

  public static final int search_edit_frame = 0x7f0a0549;

  public static final int search_go_btn = 0x7f0a054a;

  public static final int search_mag_icon = 0x7f0a054f;

  public static final int search_plate = 0x7f0a0551;

  public static final int search_src_text = 0x7f0a0558;

  public static final int search_voice_btn = 0x7f0a055a;

  public static final int select_dialog_listview = 0x7f0a0565;

  public static final int selected = 0x7f0a056e;

  public static final int selection_type = 0x7f0a0571;

  public static final int sharedValueSet = 0x7f0a057e;

  public static final int sharedValueUnset = 0x7f0a057f;

  public static final int shortcut = 0x7f0a0580;

  public static final int showCustom = 0x7f0a0582;

  public static final int showHome = 0x7f0a0583;

  public static final int showTitle = 0x7f0a0584;

  public static final int show_password = 0x7f0a0590;

  public static final int sin = 0x7f0a059c;

  public static final int skipped = 0x7f0a059e;

  public static final int slide = 0x7f0a059f;

  public static final int snackbar_action = 0x7f0a05a6;

  public static final int snackbar_text = 0x7f0a05a7;

  public static final int south = 0x7f0a05ab;

  public static final int space = 0x7f0a05ac;

  public static final int spacer = 0x7f0a05ad;

  public static final int special_effects_controller_view_tag = 0x7f0a05ae;

  public static final int spline = 0x7f0a05b2;

  public static final int split_action_bar = 0x7f0a05b3;

  public static final int spread = 0x7f0a05b4;

  public static final int spread_inside = 0x7f0a05b5;

  public static final int spring = 0x7f0a05b6;

  public static final int square = 0x7f0a05b7;

  public static final int src_atop = 0x7f0a05b8;

  public static final int src_in = 0x7f0a05b9;

  public static final int src_over = 0x7f0a05ba;

  public static final int standard = 0x7f0a05bb;

  public static final int start = 0x7f0a05bd;

  public static final int startHorizontal = 0x7f0a05be;

  public static final int startToEnd = 0x7f0a05bf;

  public static final int startVertical = 0x7f0a05c0;

  public static final int staticLayout = 0x7f0a05c5;

  public static final int staticPostLayout = 0x7f0a05c6;

  public static final int stop = 0x7f0a05ca;

  public static final int stretch = 0x7f0a05d2;

  public static final int subjectText = 0x7f0a05d6;

  public static final int submenuarrow = 0x7f0a05d9;

  public static final int submit_area = 0x7f0a05da;

  public static final int tabMode = 0x7f0a05e7;

  /**
   * The thirteen tag_ names hold the consecutive values 0x7f0a05ee to 0x7f0a05fa. Since any of
   * these names can share a switch with the rest, none of them may be given a value already used
   * elsewhere in the table.
   */
  public static final int tag_accessibility_actions = 0x7f0a05ee;

  public static final int tag_accessibility_clickable_spans = 0x7f0a05ef;

  public static final int tag_accessibility_heading = 0x7f0a05f0;

  public static final int tag_accessibility_pane_title = 0x7f0a05f1;

  public static final int tag_on_apply_window_listener = 0x7f0a05f2;

  public static final int tag_on_receive_content_listener = 0x7f0a05f3;

  public static final int tag_on_receive_content_mime_types = 0x7f0a05f4;

  public static final int tag_screen_reader_focusable = 0x7f0a05f5;

  public static final int tag_state_description = 0x7f0a05f6;

  public static final int tag_transition_group = 0x7f0a05f7;

  public static final int tag_unhandled_key_event_manager = 0x7f0a05f8;

  public static final int tag_unhandled_key_listeners = 0x7f0a05f9;

  public static final int tag_window_insets_animation_callback = 0x7f0a05fa;

  /**
   * text, text1 and text2 are 0x7f0a0611, 0x7f0a0612 and 0x7f0a0613. After them, case and
   * underscores decide order: textInputLayout_email (capital I) at 0x7f0a0615 comes before
   * textView1 at 0x7f0a061a. Next is text_input_end_icon (underscore) at 0x7f0a061b, then
   * textinput_counter (lowercase i) at 0x7f0a061e.
   */
  public static final int text = 0x7f0a0611;

  public static final int text1 = 0x7f0a0612;

  public static final int text2 = 0x7f0a0613;

  public static final int textInputLayout_email = 0x7f0a0615;

  public static final int textSpacerNoButtons = 0x7f0a0616;

  public static final int textSpacerNoTitle = 0x7f0a0617;

  public static final int textView1 = 0x7f0a061a;

  public static final int text_input_end_icon = 0x7f0a061b;

  public static final int text_input_error_icon = 0x7f0a061c;

  public static final int text_input_start_icon = 0x7f0a061d;

  public static final int textinput_counter = 0x7f0a061e;

  public static final int textinput_error = 0x7f0a061f;

  public static final int textinput_helper_text = 0x7f0a0620;

  public static final int textinput_placeholder = 0x7f0a0621;

  public static final int textinput_prefix_text = 0x7f0a0622;

  public static final int textinput_suffix_text = 0x7f0a0623;

  public static final int time = 0x7f0a0625;

  public static final int title = 0x7f0a062b;

  public static final int titleDividerNoCustom = 0x7f0a062c;

  public static final int title_template = 0x7f0a062e;

  public static final int top = 0x7f0a0638;

  public static final int topPanel = 0x7f0a0639;

  public static final int touch_outside = 0x7f0a0641;

  public static final int transition_clip = 0x7f0a0646;

  public static final int transition_current_scene = 0x7f0a0647;

  public static final int transition_image_transform = 0x7f0a0648;

  public static final int transition_layout_save = 0x7f0a0649;

  public static final int transition_pause_alpha = 0x7f0a064a;

  public static final int transition_position = 0x7f0a064b;

  public static final int transition_scene_layoutid_cache = 0x7f0a064c;

  public static final int transition_transform = 0x7f0a064d;

  /**
   * triangle at 0x7f0a064e and trust_certificate_checkbox at 0x7f0a064f are adjacent. "ri" sorts
   * before "ru".
   */
  public static final int triangle = 0x7f0a064e;

  public static final int trust_certificate_checkbox = 0x7f0a064f;

  /**
   * The txt names are ordered by the capital letter after the prefix (M, P, R, S, T), with each
   * Label variant placed by the same character rules. Together they fill 0x7f0a0651 to 0x7f0a0659
   * without a gap.
   */
  public static final int txtManifest = 0x7f0a0651;

  public static final int txtManifestLabel = 0x7f0a0652;

  public static final int txtPackageLabel = 0x7f0a0653;

  public static final int txtPackageName = 0x7f0a0654;

  public static final int txtRedirect = 0x7f0a0655;

  public static final int txtRedirectLabel = 0x7f0a0656;

  public static final int txtSignature = 0x7f0a0657;

  public static final int txtSignatureLabel = 0x7f0a0658;

  public static final int txtTitle = 0x7f0a0659;

  public static final int unchecked = 0x7f0a065b;

  public static final int uniform = 0x7f0a065c;

  public static final int unlabeled = 0x7f0a065d;

  public static final int up = 0x7f0a0665;

  public static final int upgrade_msg = 0x7f0a0668;

  public static final int upgrade_msg_webview = 0x7f0a0669;

  public static final int useLogo = 0x7f0a066a;

  public static final int user_id = 0x7f0a066b;

  public static final int user_list = 0x7f0a066c;

  public static final int value = 0x7f0a0670;

  public static final int vertical = 0x7f0a0674;

  public static final int vertical_guideline = 0x7f0a0676;

  public static final int vertical_only = 0x7f0a0677;

  public static final int view_offset_helper = 0x7f0a0678;

  public static final int view_transition = 0x7f0a0679;

  /**
   * The four view_tree_ names run 0x7f0a067a to 0x7f0a067d. They directly follow
   * view_offset_helper and view_transition, making six consecutive values from 0x7f0a0678.
   */
  public static final int view_tree_lifecycle_owner = 0x7f0a067a;

  public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a067b;

  public static final int view_tree_saved_state_registry_owner = 0x7f0a067c;

  public static final int view_tree_view_model_store_owner = 0x7f0a067d;

  public static final int visible = 0x7f0a0680;

  public static final int visible_removing_fragment_view_tag = 0x7f0a0682;

  public static final int webView1 = 0x7f0a0688;

  public static final int west = 0x7f0a068b;

  /**
   * The ten whats_new_ names occupy 0x7f0a068c to 0x7f0a0695 in a single run. The feature item
   * sorts before the three permission items because 'f' precedes 'p'.
   */
  public static final int whats_new_activity_branding_image = 0x7f0a068c;

  public static final int whats_new_activity_button = 0x7f0a068d;

  public static final int whats_new_activity_header = 0x7f0a068e;

  public static final int whats_new_activity_pager = 0x7f0a068f;

  public static final int whats_new_activity_subheader = 0x7f0a0690;

  public static final int whats_new_activity_tablayout = 0x7f0a0691;

  public static final int whats_new_feature_item_description = 0x7f0a0692;

  public static final int whats_new_permission_item_description = 0x7f0a0693;

  public static final int whats_new_permission_item_image = 0x7f0a0694;

  public static final int whats_new_permission_item_title = 0x7f0a0695;

  public static final int wide = 0x7f0a069d;

  public static final int widget_error_button = 0x7f0a06a1;

  public static final int widget_error_text = 0x7f0a06a2;

  public static final int widget_lockscreen_background = 0x7f0a06ab;

  public static final int widget_lockscreen_icon = 0x7f0a06ac;

  public static final int widget_lockscreen_text = 0x7f0a06ad;

  /**
   * withText at 0x7f0a06b5 precedes with_icon at 0x7f0a06b6, because the capital T sorts before
   * the underscore. Both come before withinBounds at 0x7f0a06b7, since lowercase i sorts after the
   * underscore.
   */
  public static final int withText = 0x7f0a06b5;

  public static final int with_icon = 0x7f0a06b6;

  public static final int withinBounds = 0x7f0a06b7;

  public static final int wrap = 0x7f0a06b9;

  public static final int wrap_content = 0x7f0a06ba;

  public static final int wrap_content_constrained = 0x7f0a06bb;

  public static final int x_left = 0x7f0a06bd;

  public static final int x_right = 0x7f0a06be;

  /**
   * The last four names hold the largest values, up to 0x7f0a06c5. That puts the low 16 bits in
   * use between 1 and 1733, while only 614 names exist. Any name that sorts after these four would
   * need a value above 0x7f0a06c5 to keep the order.
   */
  public static final int yubikit_prompt_cancel_btn = 0x7f0a06c2;

  public static final int yubikit_prompt_enable_nfc_btn = 0x7f0a06c3;

  public static final int yubikit_prompt_help_text_view = 0x7f0a06c4;

  public static final int yubikit_prompt_title = 0x7f0a06c5;
}
