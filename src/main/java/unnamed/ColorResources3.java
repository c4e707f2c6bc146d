/*
 * Declares one holder class of public static final int fields, each pairing a name with its own
 * int value. All values share the upper half 0x7f06 and run from 0x7f060000 to 0x7f06044d. Names
 * are declared in ASCII order, uppercase names first, and the values rise in that same order, so a
 * field's position in the list tells you where its value sits among the others. Most fields get
 * their value inline and are therefore compile-time constants. Twelve are blank finals filled in
 * by the static initializer at the end, which makes them ordinary fields read at run time. There
 * are no methods, so other code can only read these fields, either by name or by comparing a value
 * it holds against them.
 */
package unnamed;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance carries no state because every field is static. Any
 * class compiled against an inline-valued field here copies that literal into its own class file.
 * Editing one of those values therefore changes nothing for such callers until they are recompiled
 * as well.
 */
public final class ColorResources3 {
  /**
   * Lowest value in the class: 0x7f060000, with the low 16 bits all zero. Every later field's low
   * half is larger than the one declared before it, which gives a quick check that a new entry has
   * been placed in sequence. Uppercase BLACK and lowercase black further down are two separate
   * fields, because Java names are case-sensitive, and they hold different values, 0x7f060000 and
   * 0x7f060080, so code comparing against one will not match the other.
   */
  public static final int BLACK=0x7f060000;

  /**
   * Distinct from the lowercase field blue, which holds 0x7f060081 rather than this 0x7f060001.
   * Because the two names differ only in case, an edit or lookup by hand can easily reach the
   * wrong one. Compare values, not names, when checking which one a caller uses.
   */
  public static final int BLUE=0x7f060001;

  public static final int BLUE_PRIMARY=0x7f060002;

  public static final int BLUE_PRIMARY_DARK=0x7f060003;

  public static final int CALENDAR_DARK_RED=0x7f060004;

  /**
   * GRAY (0x7f06000e), GREY (0x7f060010) and the lowercase gray (0x7f060121) are three separate
   * fields with three separate values. Code that treats them as the same would have to compare
   * against all three, since none of them equals another.
   */
  public static final int CALENDAR_RED=0x7f060005;

  public static final int CIRCLE_CHECKED_BACKGROUND_COLOR=0x7f060006;

  public static final int DARK_GREEN=0x7f060007;

  public static final int DARK_GREY=0x7f060008;

  public static final int DARK_RED=0x7f060009;

  public static final int DARK_YELLOW=0x7f06000a;

  public static final int EMAIL_ACTION_MODE_BACKGROUND=0x7f06000b;

  public static final int EXTRA_DARK_GREEN=0x7f06000c;

  public static final int FAB_BACKGROUND=0x7f06000d;

  public static final int GRAY=0x7f06000e;

  public static final int GREEN=0x7f06000f;

  /**
   * GREY sits two steps after GRAY rather than next to it, because GREEN (0x7f06000f) sorts
   * between them in ASCII order. Numbering follows the sorted names, not any grouping by meaning.
   */
  public static final int GREY=0x7f060010;

  public static final int GRID_ITEM_GREY=0x7f060011;

  public static final int HEADER_SEPERATOR_COLOR=0x7f060012;

  public static final int HYPERLINK=0x7f060013;

  public static final int LIGHT_GREY=0x7f060014;

  /**
   * A blank final: it has no value here, and the static initializer gives it 0x7f060015. Unlike
   * its inline neighbours, it is not a compile-time constant. The value is read from this class at
   * run time, reading it first initializes the class, and the field cannot serve as a case label
   * in a switch statement. Until the static initializer has run it holds the int default 0;
   * ordinary code cannot see that state, but a circular class initialization could.
   */
  public static final int LIGHT_PALE_GREY;

  /**
   * Inline values resume here at 0x7f060016, directly after the 0x7f060015 that the static
   * initializer gives LIGHT_PALE_GREY. The run from LIGHT_GREY (0x14) through LIGHT_RED (0x16)
   * therefore has no hole, even though the middle value is not written on its own line.
   */
  public static final int LIGHT_RED=0x7f060016;

  public static final int MAAS_ACTIVATION_BACKGROUND_COLOR=0x7f060017;

  public static final int MAAS_HEADER_BACKGROUND_COLOR=0x7f060018;

  public static final int MAAS_PERM_TAB_COLOR=0x7f060019;

  public static final int MAAS_SEPERATOR_COLOR=0x7f06001a;

  public static final int MAAS_TAB_COLOR=0x7f06001b;

  public static final int NOTES_ACTION_MODE_BACKGROUND=0x7f06001c;

  public static final int NOTES_PRIMARY=0x7f06001d;

  public static final int NOTES_PRIMARY_DARK=0x7f06001e;

  public static final int PALE_DARK_GREY=0x7f06001f;

  public static final int PALE_GREY=0x7f060020;

  public static final int PRIMARY_TEXT_DEFAULT_MATERIAL_DARK=0x7f060021;

  public static final int PURPLE=0x7f060022;

  /**
   * Separate from lowercase red, which holds 0x7f06040d. The upper- and lowercase forms are
   * numbered far apart because every uppercase name sorts before every lowercase one.
   */
  public static final int RED=0x7f060023;

  public static final int SELECTION_GREEN=0x7f060024;

  public static final int SHADOW_GRAY=0x7f060025;

  public static final int TASKS_ACTION_MODE_BACKGROUND=0x7f060026;

  public static final int TASKS_PRIMARY=0x7f060027;

  public static final int TASKS_PRIMARY_DARK=0x7f060028;

  /**
   * Separate from lowercase white (0x7f060443). WHITE_30_OPACITY follows at 0x7f06002a because an
   * underscore sorts after the end of the shorter name WHITE.
   */
  public static final int WHITE=0x7f060029;

  public static final int WHITE_30_OPACITY=0x7f06002a;

  /**
   * Last uppercase field, at 0x7f06002b. The lowercase yellow near the end of the class is a
   * different field holding 0x7f06044a.
   */
  public static final int YELLOW=0x7f06002b;

  /**
   * First field with a lowercase name. In ASCII, uppercase letters come before the underscore and
   * lowercase letters, so the sort order switches here. Numbering continues at 0x7f06002c with no
   * gap after YELLOW's 0x7f06002b.
   */
  public static final int abc_background_cache_hint_selector_material_dark=0x7f06002c;

  public static final int abc_background_cache_hint_selector_material_light=0x7f06002d;

  public static final int abc_btn_colored_borderless_text_material=0x7f06002e;

  public static final int abc_btn_colored_text_material=0x7f06002f;

  public static final int abc_color_highlight_material=0x7f060030;

  public static final int abc_decor_view_status_guard=0x7f060031;

  public static final int abc_decor_view_status_guard_light=0x7f060032;

  public static final int abc_hint_foreground_material_dark=0x7f060033;

  public static final int abc_hint_foreground_material_light=0x7f060034;

  public static final int abc_primary_text_disable_only_material_dark=0x7f060035;

  public static final int abc_primary_text_disable_only_material_light=0x7f060036;

  public static final int abc_primary_text_material_dark=0x7f060037;

  /**
   * Another blank final, assigned 0x7f060038 in the static initializer. That value fits between
   * abc_primary_text_material_dark (0x37) and abc_search_url_text (0x39). Since it is not a
   * constant variable, code comparing against it in a switch must use if-else instead, and each
   * read goes through the field rather than an inlined literal.
   */
  public static final int abc_primary_text_material_light;

  public static final int abc_search_url_text=0x7f060039;

  public static final int abc_search_url_text_normal=0x7f06003a;

  public static final int abc_search_url_text_pressed=0x7f06003b;

  public static final int abc_search_url_text_selected=0x7f06003c;

  public static final int abc_secondary_text_material_dark=0x7f06003d;

  public static final int abc_secondary_text_material_light=0x7f06003e;

  public static final int abc_tint_btn_checkable=0x7f06003f;

  public static final int abc_tint_default=0x7f060040;

  public static final int abc_tint_edittext=0x7f060041;

  public static final int abc_tint_seek_thumb=0x7f060042;

  public static final int abc_tint_spinner=0x7f060043;

  public static final int abc_tint_switch_track=0x7f060044;

  /**
   * A plain name with no prefix, sorted among the prefixed names purely by its characters. The
   * next two fields, accent_material_dark (0x46) and accent_material_light (0x47), follow it
   * directly, so the three occupy 0x45 to 0x47 in a row.
   */
  public static final int accent=0x7f060045;

  public static final int accent_material_dark=0x7f060046;

  public static final int accent_material_light=0x7f060047;

  public static final int account_folder_list_item_separator=0x7f060048;

  public static final int account_setup_divider_color=0x7f060049;

  public static final int account_setup_headline_color=0x7f06004a;

  public static final int account_setup_info_text_color=0x7f06004b;

  public static final int account_setup_label_text_color=0x7f06004c;

  public static final int action_bar_button_text_color=0x7f06004d;

  public static final int action_menu_text=0x7f06004e;

  /**
   * Last field before the first jump in numbering. This value is 0x7f06004f, while the next field
   * holds 0x7f06005f. The fifteen values 0x7f060050 through 0x7f06005e belong to no field here, so
   * code cannot assume every number in the range has a name.
   */
  public static final int actionbar_secondary=0x7f06004f;

  /**
   * Numbering restarts at 0x7f06005f after the empty stretch from 0x50 to 0x5e. The step from
   * actionbar_secondary (0x4f) to here is 0x10, not 1.
   */
  public static final int androidx_core_ripple_material_light=0x7f06005f;

  public static final int androidx_core_secondary_text_default_material_light=0x7f060060;

  public static final int app_icon_background=0x7f060061;

  public static final int app_icon_calendar_background=0x7f060062;

  public static final int app_icon_contacts_background=0x7f060063;

  public static final int app_icon_notes_background=0x7f060064;

  /**
   * Ends the consecutive app_icon run at 0x7f060065. The next field starts at 0x7f060071, so the
   * eleven values 0x66 through 0x70 have no field in this class.
   */
  public static final int app_icon_tasks_background=0x7f060065;

  /**
   * Picks up at 0x7f060071 after the unnamed stretch from 0x66 to 0x70. Values then run one apart
   * through availability_unknown at 0x78.
   */
  public static final int assistantsdk_assistant_fab_background=0x7f060071;

  public static final int attachment_collapsed_band=0x7f060072;

  public static final int availability_border_color=0x7f060073;

  public static final int availability_busy=0x7f060074;

  public static final int availability_free=0x7f060075;

  public static final int availability_ooo=0x7f060076;

  public static final int availability_tentative=0x7f060077;

  /**
   * The value 0x7f060079, one above this field's 0x7f060078, belongs to no field here.
   * background_floating_material_dark resumes at 0x7f06007a.
   */
  public static final int availability_unknown=0x7f060078;

  public static final int background_floating_material_dark=0x7f06007a;

  public static final int background_floating_material_light=0x7f06007b;

  public static final int background_material_dark=0x7f06007c;

  public static final int background_material_light=0x7f06007d;

  public static final int background_primary=0x7f06007e;

  public static final int background_social_updates=0x7f06007f;

  /**
   * Lowercase counterpart to BLACK, but with its own value, 0x7f060080. A check such as value ==
   * BLACK returns false for this field's value, and the reverse holds too.
   */
  public static final int black=0x7f060080;

  /**
   * Lowercase blue at 0x7f060081, one step after black. It is not equal to uppercase BLUE's
   * 0x7f060001.
   */
  public static final int blue=0x7f060081;

  public static final int bright_foreground_disabled_material_dark=0x7f060082;

  public static final int bright_foreground_disabled_material_light=0x7f060083;

  public static final int bright_foreground_inverse_material_dark=0x7f060084;

  public static final int bright_foreground_inverse_material_light=0x7f060085;

  public static final int bright_foreground_material_dark=0x7f060086;

  public static final int bright_foreground_material_light=0x7f060087;

  public static final int browser_actions_bg_grey=0x7f060088;

  public static final int browser_actions_divider_color=0x7f060089;

  public static final int browser_actions_text_color=0x7f06008a;

  public static final int browser_actions_title_color=0x7f06008b;

  public static final int busy_border_color=0x7f06008c;

  public static final int buttery_progress_bar_color=0x7f06008d;

  public static final int button_material_dark=0x7f06008e;

  public static final int button_material_light=0x7f06008f;

  public static final int button_pressed_color=0x7f060090;

  public static final int button_text_color=0x7f060091;

  /**
   * Last value before a long empty stretch. This field holds 0x7f060092, and the next,
   * call_log_missed_call_highlight_color, gets 0x7f0600a7. Worked out: 0xa6 − 0x93 + 1 = 0x14, so
   * twenty values have no name here.
   */
  public static final int button_text_disabled_color=0x7f060092;

  /**
   * A blank final whose value, 0x7f0600a7, is set in the static initializer. It is the first value
   * after the twenty-value empty stretch that starts after button_text_disabled_color. Being
   * non-constant, it is fetched from this class at run time and cannot be used as a switch case
   * label.
   */
  public static final int call_log_missed_call_highlight_color;

  /**
   * Inline numbering resumes at 0x7f0600a8, one above the 0xa7 assigned to
   * call_log_missed_call_highlight_color in the static initializer. That keeps the two call_log
   * fields adjacent.
   */
  public static final int call_log_voicemail_highlight_color=0x7f0600a8;

  public static final int call_notification_answer_color=0x7f0600a9;

  public static final int call_notification_decline_color=0x7f0600aa;

  public static final int cardview_dark_background=0x7f0600ab;

  public static final int cardview_light_background=0x7f0600ac;

  public static final int cardview_shadow_end_color=0x7f0600ad;

  public static final int cardview_shadow_start_color=0x7f0600ae;

  /**
   * A mixed-case name. It sorts here because its fourth character r (as in "cert") comes before o
   * in the following colorDisabledButtonBackground. Its value, 0x7f0600af, is one below that
   * neighbour's.
   */
  public static final int certIssuerTitle=0x7f0600af;

  public static final int colorDisabledButtonBackground=0x7f0600b0;

  public static final int colorEnabledAndAllowedButtonBackground=0x7f0600b1;

  public static final int colorEnabledAndNotAllowedButtonBackground=0x7f0600b2;

  /**
   * Start of nine consecutive fields, _1 through _9, at 0x7f0600b3 through 0x7f0600bb. All
   * suffixes are single digits, so text order matches numeric order, and color_n equals color_1 +
   * (n − 1). For example, 0x7f0600b3 + 4 = 0x7f0600b7, the value of combined_view_account_color_5.
   * Adding a tenth would break that, because "_10" would sort before "_2".
   */
  public static final int combined_view_account_color_1=0x7f0600b3;

  public static final int combined_view_account_color_2=0x7f0600b4;

  public static final int combined_view_account_color_3=0x7f0600b5;

  public static final int combined_view_account_color_4=0x7f0600b6;

  public static final int combined_view_account_color_5=0x7f0600b7;

  public static final int combined_view_account_color_6=0x7f0600b8;

  public static final int combined_view_account_color_7=0x7f0600b9;

  public static final int combined_view_account_color_8=0x7f0600ba;

  /**
   * Last of the nine, at 0x7f0600bb = 0x7f0600b3 + 8. The next field,
   * common_google_signin_btn_text_dark, takes 0x7f0600bc, so code stepping from color_1 must not
   * go past an offset of 8.
   */
  public static final int combined_view_account_color_9=0x7f0600bb;

  public static final int common_google_signin_btn_text_dark=0x7f0600bc;

  public static final int common_google_signin_btn_text_dark_default=0x7f0600bd;

  public static final int common_google_signin_btn_text_dark_disabled=0x7f0600be;

  public static final int common_google_signin_btn_text_dark_focused=0x7f0600bf;

  public static final int common_google_signin_btn_text_dark_pressed=0x7f0600c0;

  public static final int common_google_signin_btn_text_light=0x7f0600c1;

  public static final int common_google_signin_btn_text_light_default=0x7f0600c2;

  public static final int common_google_signin_btn_text_light_disabled=0x7f0600c3;

  public static final int common_google_signin_btn_text_light_focused=0x7f0600c4;

  public static final int common_google_signin_btn_text_light_pressed=0x7f0600c5;

  public static final int common_google_signin_btn_tint=0x7f0600c6;

  public static final int compose_label_text=0x7f0600c7;

  public static final int connection_error_banner=0x7f0600c8;

  /**
   * A blank final given 0x7f0600c9 by the static initializer, between connection_error_banner
   * (0xc8) and contact_detail_header_name_color (0xca). Because the class must be initialized
   * before this value can be read, the first such read runs the whole static initializer and
   * assigns all twelve blank finals at once.
   */
  public static final int contact_count_text_color;

  public static final int contact_detail_header_name_color=0x7f0600ca;

  public static final int contact_initials_color=0x7f0600cb;

  public static final int contact_tile_shadow_box_color=0x7f0600cc;

  public static final int date_text_color_read=0x7f0600cd;

  /**
   * Last value, 0x7f0600ce, before a three-value empty stretch. No field here holds 0x7f0600cf,
   * 0x7f0600d0 or 0x7f0600d1.
   */
  public static final int date_text_color_unread=0x7f0600ce;

  /**
   * Resumes at 0x7f0600d2 after the unused 0xcf to 0xd1. The design_* run that follows is
   * consecutive from 0xd4 through design_snackbar_background_color at 0xf9.
   */
  public static final int default_ab_background=0x7f0600d2;

  public static final int default_text_color=0x7f0600d3;

  public static final int design_bottom_navigation_shadow_color=0x7f0600d4;

  public static final int design_box_stroke_color=0x7f0600d5;

  /**
   * The design_dark_default_* fields (0xd6 to 0xe2) come before design_default_* (0xe3 to 0xef)
   * because "dark" sorts before "default" at the second letter, a before e. Each dark entry and
   * the same-named non-dark entry are thirteen apart. For example,
   * design_dark_default_color_primary is 0x7f0600dd and design_default_color_primary is
   * 0x7f0600ea, 0xea − 0xdd = 0x0d.
   */
  public static final int design_dark_default_color_background=0x7f0600d6;

  public static final int design_dark_default_color_error=0x7f0600d7;

  public static final int design_dark_default_color_on_background=0x7f0600d8;

  public static final int design_dark_default_color_on_error=0x7f0600d9;

  public static final int design_dark_default_color_on_primary=0x7f0600da;

  public static final int design_dark_default_color_on_secondary=0x7f0600db;

  public static final int design_dark_default_color_on_surface=0x7f0600dc;

  public static final int design_dark_default_color_primary=0x7f0600dd;

  public static final int design_dark_default_color_primary_dark=0x7f0600de;

  public static final int design_dark_default_color_primary_variant=0x7f0600df;

  public static final int design_dark_default_color_secondary=0x7f0600e0;

  public static final int design_dark_default_color_secondary_variant=0x7f0600e1;

  public static final int design_dark_default_color_surface=0x7f0600e2;

  public static final int design_default_color_background=0x7f0600e3;

  public static final int design_default_color_error=0x7f0600e4;

  public static final int design_default_color_on_background=0x7f0600e5;

  public static final int design_default_color_on_error=0x7f0600e6;

  public static final int design_default_color_on_primary=0x7f0600e7;

  public static final int design_default_color_on_secondary=0x7f0600e8;

  public static final int design_default_color_on_surface=0x7f0600e9;

  public static final int design_default_color_primary=0x7f0600ea;

  public static final int design_default_color_primary_dark=0x7f0600eb;

  public static final int design_default_color_primary_variant=0x7f0600ec;

  public static final int design_default_color_secondary=0x7f0600ed;

  public static final int design_default_color_secondary_variant=0x7f0600ee;

  public static final int design_default_color_surface=0x7f0600ef;

  public static final int design_error=0x7f0600f0;

  public static final int design_fab_shadow_end_color=0x7f0600f1;

  public static final int design_fab_shadow_mid_color=0x7f0600f2;

  public static final int design_fab_shadow_start_color=0x7f0600f3;

  public static final int design_fab_stroke_end_inner_color=0x7f0600f4;

  public static final int design_fab_stroke_end_outer_color=0x7f0600f5;

  public static final int design_fab_stroke_top_inner_color=0x7f0600f6;

  public static final int design_fab_stroke_top_outer_color=0x7f0600f7;

  public static final int design_icon_tint=0x7f0600f8;

  public static final int design_snackbar_background_color=0x7f0600f9;

  public static final int detail_tab_carousel_tab_label_color=0x7f0600fa;

  public static final int detail_update_tab_text_color=0x7f0600fb;

  public static final int dialer_button_text=0x7f0600fc;

  /**
   * Sorted after dialer_button_text because at the fifth character e comes before o. The
   * camel-case dialog names (0xfd to 0x104) precede dialog_button_text_color (0x105) because
   * uppercase letters sort before the underscore.
   */
  public static final int dialogButtonText=0x7f0600fd;

  public static final int dialogErrorText=0x7f0600fe;

  public static final int dialogMessageText=0x7f0600ff;

  public static final int dialogMessageTextSecondChoice=0x7f060100;

  public static final int dialogPinEditText=0x7f060101;

  public static final int dialogProgress=0x7f060102;

  public static final int dialogRadioButton=0x7f060103;

  public static final int dialogTitleText=0x7f060104;

  public static final int dialog_button_text_color=0x7f060105;

  public static final int dialtacts_secondary_text_color=0x7f060106;

  public static final int dim_foreground_disabled_material_dark=0x7f060107;

  public static final int dim_foreground_disabled_material_light=0x7f060108;

  public static final int dim_foreground_material_dark=0x7f060109;

  public static final int dim_foreground_material_light=0x7f06010a;

  /**
   * Holds 0x7f06010b. The three values 0x10c, 0x10d and 0x10e have no field, and the next entry,
   * email_primary_blue, is 0x7f06010f.
   */
  public static final int divider_color=0x7f06010b;

  public static final int email_primary_blue=0x7f06010f;

  public static final int error_bar_background=0x7f060110;

  public static final int error_color_material_dark=0x7f060111;

  /**
   * Last value, 0x7f060112, before a twelve-value empty stretch. The next field,
   * foreground_material_dark, is 0x7f06011f, and 0x11e − 0x113 + 1 = 0x0c.
   */
  public static final int error_color_material_light=0x7f060112;

  public static final int foreground_material_dark=0x7f06011f;

  public static final int foreground_material_light=0x7f060120;

  /**
   * Lowercase gray, 0x7f060121, distinct from both GRAY (0x7f06000e) and GREY (0x7f060010). It
   * comes directly before green at 0x122.
   */
  public static final int gray=0x7f060121;

  public static final int green=0x7f060122;

  public static final int highlighted_text_material_dark=0x7f060123;

  public static final int highlighted_text_material_light=0x7f060124;

  public static final int holo_blue_bright=0x7f060125;

  /**
   * A blank final assigned 0x7f060126 in the static initializer, filling the slot between
   * holo_blue_bright (0x125) and initials_background_1 (0x127). It is read at run time, so, unlike
   * its inline neighbours, changing its value takes effect for callers without recompiling them.
   */
  public static final int image_placeholder;

  /**
   * Start of twelve consecutive fields, 0x7f060127 to 0x7f060132, ordered by name text rather than
   * by number: 1, 10, 11, 12, 2, 3 and so on up to 9. So initials_background_1 + 1 = 0x7f060128,
   * which is initials_background_10, not _2. Code that picks one by number must map each number to
   * its named field instead of adding an offset.
   */
  public static final int initials_background_1=0x7f060127;

  /**
   * At 0x7f060128, one step after _1, because "10" sorts before "2". _11 and _12 follow at 0x129
   * and 0x12a before the series returns to single digits.
   */
  public static final int initials_background_10=0x7f060128;

  public static final int initials_background_11=0x7f060129;

  public static final int initials_background_12=0x7f06012a;

  /**
   * Sits at 0x7f06012b, four above _1, because the three two-digit suffixes sort ahead of it. For
   * single-digit n from 2 to 9 the value is 0x7f060129 + n. Worked through for n = 2: 0x129 + 2 =
   * 0x12b.
   */
  public static final int initials_background_2=0x7f06012b;

  public static final int initials_background_3=0x7f06012c;

  public static final int initials_background_4=0x7f06012d;

  public static final int initials_background_5=0x7f06012e;

  public static final int initials_background_6=0x7f06012f;

  public static final int initials_background_7=0x7f060130;

  public static final int initials_background_8=0x7f060131;

  /**
   * The last of the series, at 0x7f060132, is _9, not _12. Code that assumes the highest suffix
   * has the highest value would get the wrong field.
   */
  public static final int initials_background_9=0x7f060132;

  /**
   * A blank final set to 0x7f060133 in the static initializer, between initials_background_9
   * (0x132) and label_list_heading_text_color (0x134). It cannot appear as a switch case label,
   * and the first read of it triggers the static initializer.
   */
  public static final int item_selected;

  public static final int label_list_heading_text_color=0x7f060134;

  public static final int legend_border_color=0x7f060135;

  public static final int light_blue=0x7f060136;

  public static final int lighter_gray=0x7f060137;

  public static final int list_background_color=0x7f060138;

  public static final int list_item_header_background_color=0x7f060139;

  public static final int list_item_header_text_color=0x7f06013a;

  /**
   * ltGray (0x13b) and ltrGray (0x13c) differ only by the inserted r. They sort in this order
   * because G comes before r, and they hold different values.
   */
  public static final int ltGray=0x7f06013b;

  public static final int ltrGray=0x7f06013c;

  /**
   * Start of the m3_ block, at 0x7f06013d, running without gaps to 0x7f0602ef. A digit after "m"
   * sorts before the letter a, so these come ahead of mailbox_* and material_*.
   */
  public static final int m3_appbar_overlay_color=0x7f06013d;

  public static final int m3_assist_chip_icon_tint_color=0x7f06013e;

  public static final int m3_assist_chip_stroke_color=0x7f06013f;

  public static final int m3_bottom_sheet_drag_handle_color=0x7f060140;

  public static final int m3_button_background_color_selector=0x7f060141;

  public static final int m3_button_foreground_color_selector=0x7f060142;

  public static final int m3_button_outline_color_selector=0x7f060143;

  public static final int m3_button_ripple_color=0x7f060144;

  public static final int m3_button_ripple_color_selector=0x7f060145;

  public static final int m3_calendar_item_disabled_text=0x7f060146;

  public static final int m3_calendar_item_stroke_color=0x7f060147;

  public static final int m3_card_foreground_color=0x7f060148;

  public static final int m3_card_ripple_color=0x7f060149;

  public static final int m3_card_stroke_color=0x7f06014a;

  public static final int m3_checkbox_button_icon_tint=0x7f06014b;

  public static final int m3_checkbox_button_tint=0x7f06014c;

  public static final int m3_chip_assist_text_color=0x7f06014d;

  public static final int m3_chip_background_color=0x7f06014e;

  public static final int m3_chip_ripple_color=0x7f06014f;

  public static final int m3_chip_stroke_color=0x7f060150;

  public static final int m3_chip_text_color=0x7f060151;

  public static final int m3_dark_default_color_primary_text=0x7f060152;

  public static final int m3_dark_default_color_secondary_text=0x7f060153;

  public static final int m3_dark_highlighted_text=0x7f060154;

  public static final int m3_dark_hint_foreground=0x7f060155;

  public static final int m3_dark_primary_text_disable_only=0x7f060156;

  public static final int m3_default_color_primary_text=0x7f060157;

  public static final int m3_default_color_secondary_text=0x7f060158;

  public static final int m3_dynamic_dark_default_color_primary_text=0x7f060159;

  public static final int m3_dynamic_dark_default_color_secondary_text=0x7f06015a;

  public static final int m3_dynamic_dark_highlighted_text=0x7f06015b;

  public static final int m3_dynamic_dark_hint_foreground=0x7f06015c;

  public static final int m3_dynamic_dark_primary_text_disable_only=0x7f06015d;

  public static final int m3_dynamic_default_color_primary_text=0x7f06015e;

  public static final int m3_dynamic_default_color_secondary_text=0x7f06015f;

  public static final int m3_dynamic_highlighted_text=0x7f060160;

  public static final int m3_dynamic_hint_foreground=0x7f060161;

  public static final int m3_dynamic_primary_text_disable_only=0x7f060162;

  public static final int m3_efab_ripple_color_selector=0x7f060163;

  public static final int m3_elevated_chip_background_color=0x7f060164;

  public static final int m3_fab_efab_background_color_selector=0x7f060165;

  public static final int m3_fab_efab_foreground_color_selector=0x7f060166;

  public static final int m3_fab_ripple_color_selector=0x7f060167;

  public static final int m3_filled_icon_button_container_color_selector=0x7f060168;

  public static final int m3_highlighted_text=0x7f060169;

  public static final int m3_hint_foreground=0x7f06016a;

  public static final int m3_icon_button_icon_color_selector=0x7f06016b;

  public static final int m3_navigation_bar_item_with_indicator_icon_tint=0x7f06016c;

  public static final int m3_navigation_bar_item_with_indicator_label_tint=0x7f06016d;

  public static final int m3_navigation_bar_ripple_color_selector=0x7f06016e;

  public static final int m3_navigation_item_background_color=0x7f06016f;

  public static final int m3_navigation_item_icon_tint=0x7f060170;

  public static final int m3_navigation_item_ripple_color=0x7f060171;

  public static final int m3_navigation_item_text_color=0x7f060172;

  public static final int m3_navigation_rail_item_with_indicator_icon_tint=0x7f060173;

  public static final int m3_navigation_rail_item_with_indicator_label_tint=0x7f060174;

  public static final int m3_navigation_rail_ripple_color_selector=0x7f060175;

  public static final int m3_popupmenu_overlay_color=0x7f060176;

  public static final int m3_primary_text_disable_only=0x7f060177;

  public static final int m3_radiobutton_button_tint=0x7f060178;

  public static final int m3_radiobutton_ripple_tint=0x7f060179;

  public static final int m3_ref_palette_black=0x7f06017a;

  /**
   * Tone-suffixed series are numbered by the text of the suffix, not its numeric size. Here
   * neutral0 is 0x17b, neutral10 is 0x17c, neutral100 is 0x17d and neutral12 is 0x17e. A lookup
   * that adds an offset for a tone number would land on the wrong field. For example, 0x17b + 2
   * gives neutral100, not a tone 20 entry.
   */
  public static final int m3_ref_palette_dynamic_neutral0=0x7f06017b;

  public static final int m3_ref_palette_dynamic_neutral10=0x7f06017c;

  public static final int m3_ref_palette_dynamic_neutral100=0x7f06017d;

  public static final int m3_ref_palette_dynamic_neutral12=0x7f06017e;

  public static final int m3_ref_palette_dynamic_neutral17=0x7f06017f;

  public static final int m3_ref_palette_dynamic_neutral20=0x7f060180;

  public static final int m3_ref_palette_dynamic_neutral22=0x7f060181;

  public static final int m3_ref_palette_dynamic_neutral24=0x7f060182;

  public static final int m3_ref_palette_dynamic_neutral30=0x7f060183;

  /**
   * neutral4 (0x184) lands between neutral30 and neutral40. Its single-character suffix sorts
   * after "30" and before "40", which shows again that value order follows text order.
   */
  public static final int m3_ref_palette_dynamic_neutral4=0x7f060184;

  public static final int m3_ref_palette_dynamic_neutral40=0x7f060185;

  public static final int m3_ref_palette_dynamic_neutral50=0x7f060186;

  public static final int m3_ref_palette_dynamic_neutral6=0x7f060187;

  public static final int m3_ref_palette_dynamic_neutral60=0x7f060188;

  public static final int m3_ref_palette_dynamic_neutral70=0x7f060189;

  public static final int m3_ref_palette_dynamic_neutral80=0x7f06018a;

  public static final int m3_ref_palette_dynamic_neutral87=0x7f06018b;

  public static final int m3_ref_palette_dynamic_neutral90=0x7f06018c;

  public static final int m3_ref_palette_dynamic_neutral92=0x7f06018d;

  public static final int m3_ref_palette_dynamic_neutral94=0x7f06018e;

  public static final int m3_ref_palette_dynamic_neutral95=0x7f06018f;

  public static final int m3_ref_palette_dynamic_neutral96=0x7f060190;

  public static final int m3_ref_palette_dynamic_neutral98=0x7f060191;

  public static final int m3_ref_palette_dynamic_neutral99=0x7f060192;

  /**
   * The dynamic neutral_variant series, 0x193 to 0x1aa, repeats the same tone suffixes as the
   * dynamic neutral series. That gives twenty-four fields in each: 0x1aa − 0x193 + 1 = 24. The
   * matching dynamic neutral series spans 0x17b to 0x192, also 24.
   */
  public static final int m3_ref_palette_dynamic_neutral_variant0=0x7f060193;

  public static final int m3_ref_palette_dynamic_neutral_variant10=0x7f060194;

  public static final int m3_ref_palette_dynamic_neutral_variant100=0x7f060195;

  public static final int m3_ref_palette_dynamic_neutral_variant12=0x7f060196;

  public static final int m3_ref_palette_dynamic_neutral_variant17=0x7f060197;

  public static final int m3_ref_palette_dynamic_neutral_variant20=0x7f060198;

  public static final int m3_ref_palette_dynamic_neutral_variant22=0x7f060199;

  public static final int m3_ref_palette_dynamic_neutral_variant24=0x7f06019a;

  public static final int m3_ref_palette_dynamic_neutral_variant30=0x7f06019b;

  public static final int m3_ref_palette_dynamic_neutral_variant4=0x7f06019c;

  public static final int m3_ref_palette_dynamic_neutral_variant40=0x7f06019d;

  public static final int m3_ref_palette_dynamic_neutral_variant50=0x7f06019e;

  public static final int m3_ref_palette_dynamic_neutral_variant6=0x7f06019f;

  public static final int m3_ref_palette_dynamic_neutral_variant60=0x7f0601a0;

  public static final int m3_ref_palette_dynamic_neutral_variant70=0x7f0601a1;

  public static final int m3_ref_palette_dynamic_neutral_variant80=0x7f0601a2;

  public static final int m3_ref_palette_dynamic_neutral_variant87=0x7f0601a3;

  public static final int m3_ref_palette_dynamic_neutral_variant90=0x7f0601a4;

  public static final int m3_ref_palette_dynamic_neutral_variant92=0x7f0601a5;

  public static final int m3_ref_palette_dynamic_neutral_variant94=0x7f0601a6;

  public static final int m3_ref_palette_dynamic_neutral_variant95=0x7f0601a7;

  public static final int m3_ref_palette_dynamic_neutral_variant96=0x7f0601a8;

  public static final int m3_ref_palette_dynamic_neutral_variant98=0x7f0601a9;

  public static final int m3_ref_palette_dynamic_neutral_variant99=0x7f0601aa;

  /**
   * The dynamic primary series has fewer tones than the dynamic neutral one: 0, 10, 100 and then
   * 20 through 99. That gives thirteen fields from 0x1ab to 0x1b7, since 0x1b7 − 0x1ab + 1 = 13.
   * The secondary and tertiary series that follow repeat those thirteen suffixes.
   */
  public static final int m3_ref_palette_dynamic_primary0=0x7f0601ab;

  public static final int m3_ref_palette_dynamic_primary10=0x7f0601ac;

  public static final int m3_ref_palette_dynamic_primary100=0x7f0601ad;

  public static final int m3_ref_palette_dynamic_primary20=0x7f0601ae;

  public static final int m3_ref_palette_dynamic_primary30=0x7f0601af;

  public static final int m3_ref_palette_dynamic_primary40=0x7f0601b0;

  public static final int m3_ref_palette_dynamic_primary50=0x7f0601b1;

  public static final int m3_ref_palette_dynamic_primary60=0x7f0601b2;

  public static final int m3_ref_palette_dynamic_primary70=0x7f0601b3;

  public static final int m3_ref_palette_dynamic_primary80=0x7f0601b4;

  public static final int m3_ref_palette_dynamic_primary90=0x7f0601b5;

  public static final int m3_ref_palette_dynamic_primary95=0x7f0601b6;

  public static final int m3_ref_palette_dynamic_primary99=0x7f0601b7;

  public static final int m3_ref_palette_dynamic_secondary0=0x7f0601b8;

  public static final int m3_ref_palette_dynamic_secondary10=0x7f0601b9;

  public static final int m3_ref_palette_dynamic_secondary100=0x7f0601ba;

  public static final int m3_ref_palette_dynamic_secondary20=0x7f0601bb;

  public static final int m3_ref_palette_dynamic_secondary30=0x7f0601bc;

  public static final int m3_ref_palette_dynamic_secondary40=0x7f0601bd;

  public static final int m3_ref_palette_dynamic_secondary50=0x7f0601be;

  public static final int m3_ref_palette_dynamic_secondary60=0x7f0601bf;

  public static final int m3_ref_palette_dynamic_secondary70=0x7f0601c0;

  public static final int m3_ref_palette_dynamic_secondary80=0x7f0601c1;

  public static final int m3_ref_palette_dynamic_secondary90=0x7f0601c2;

  public static final int m3_ref_palette_dynamic_secondary95=0x7f0601c3;

  public static final int m3_ref_palette_dynamic_secondary99=0x7f0601c4;

  public static final int m3_ref_palette_dynamic_tertiary0=0x7f0601c5;

  public static final int m3_ref_palette_dynamic_tertiary10=0x7f0601c6;

  public static final int m3_ref_palette_dynamic_tertiary100=0x7f0601c7;

  public static final int m3_ref_palette_dynamic_tertiary20=0x7f0601c8;

  public static final int m3_ref_palette_dynamic_tertiary30=0x7f0601c9;

  public static final int m3_ref_palette_dynamic_tertiary40=0x7f0601ca;

  public static final int m3_ref_palette_dynamic_tertiary50=0x7f0601cb;

  public static final int m3_ref_palette_dynamic_tertiary60=0x7f0601cc;

  public static final int m3_ref_palette_dynamic_tertiary70=0x7f0601cd;

  public static final int m3_ref_palette_dynamic_tertiary80=0x7f0601ce;

  public static final int m3_ref_palette_dynamic_tertiary90=0x7f0601cf;

  public static final int m3_ref_palette_dynamic_tertiary95=0x7f0601d0;

  public static final int m3_ref_palette_dynamic_tertiary99=0x7f0601d1;

  /**
   * The error palette series runs from 0x7f0601d2 to 0x7f0601de with the same thirteen tone
   * suffixes as the dynamic primary series. Suffix 100 sits third, at 0x1d4.
   */
  public static final int m3_ref_palette_error0=0x7f0601d2;

  public static final int m3_ref_palette_error10=0x7f0601d3;

  public static final int m3_ref_palette_error100=0x7f0601d4;

  public static final int m3_ref_palette_error20=0x7f0601d5;

  public static final int m3_ref_palette_error30=0x7f0601d6;

  public static final int m3_ref_palette_error40=0x7f0601d7;

  public static final int m3_ref_palette_error50=0x7f0601d8;

  public static final int m3_ref_palette_error60=0x7f0601d9;

  public static final int m3_ref_palette_error70=0x7f0601da;

  public static final int m3_ref_palette_error80=0x7f0601db;

  public static final int m3_ref_palette_error90=0x7f0601dc;

  public static final int m3_ref_palette_error95=0x7f0601dd;

  public static final int m3_ref_palette_error99=0x7f0601de;

  public static final int m3_ref_palette_neutral0=0x7f0601df;

  public static final int m3_ref_palette_neutral10=0x7f0601e0;

  public static final int m3_ref_palette_neutral100=0x7f0601e1;

  public static final int m3_ref_palette_neutral12=0x7f0601e2;

  public static final int m3_ref_palette_neutral17=0x7f0601e3;

  public static final int m3_ref_palette_neutral20=0x7f0601e4;

  public static final int m3_ref_palette_neutral22=0x7f0601e5;

  public static final int m3_ref_palette_neutral24=0x7f0601e6;

  public static final int m3_ref_palette_neutral30=0x7f0601e7;

  public static final int m3_ref_palette_neutral4=0x7f0601e8;

  public static final int m3_ref_palette_neutral40=0x7f0601e9;

  public static final int m3_ref_palette_neutral50=0x7f0601ea;

  public static final int m3_ref_palette_neutral6=0x7f0601eb;

  public static final int m3_ref_palette_neutral60=0x7f0601ec;

  public static final int m3_ref_palette_neutral70=0x7f0601ed;

  public static final int m3_ref_palette_neutral80=0x7f0601ee;

  public static final int m3_ref_palette_neutral87=0x7f0601ef;

  public static final int m3_ref_palette_neutral90=0x7f0601f0;

  public static final int m3_ref_palette_neutral92=0x7f0601f1;

  public static final int m3_ref_palette_neutral94=0x7f0601f2;

  public static final int m3_ref_palette_neutral95=0x7f0601f3;

  public static final int m3_ref_palette_neutral96=0x7f0601f4;

  public static final int m3_ref_palette_neutral98=0x7f0601f5;

  public static final int m3_ref_palette_neutral99=0x7f0601f6;

  /**
   * The non-dynamic neutral_variant series has thirteen tones, 0x1f7 to 0x203. The non-dynamic
   * neutral series just before it has twenty-four, 0x1df to 0x1f6. The two cannot be stepped
   * through with the same offsets even though their names line up for the shared tones.
   */
  public static final int m3_ref_palette_neutral_variant0=0x7f0601f7;

  public static final int m3_ref_palette_neutral_variant10=0x7f0601f8;

  public static final int m3_ref_palette_neutral_variant100=0x7f0601f9;

  public static final int m3_ref_palette_neutral_variant20=0x7f0601fa;

  public static final int m3_ref_palette_neutral_variant30=0x7f0601fb;

  public static final int m3_ref_palette_neutral_variant40=0x7f0601fc;

  public static final int m3_ref_palette_neutral_variant50=0x7f0601fd;

  public static final int m3_ref_palette_neutral_variant60=0x7f0601fe;

  public static final int m3_ref_palette_neutral_variant70=0x7f0601ff;

  public static final int m3_ref_palette_neutral_variant80=0x7f060200;

  public static final int m3_ref_palette_neutral_variant90=0x7f060201;

  public static final int m3_ref_palette_neutral_variant95=0x7f060202;

  public static final int m3_ref_palette_neutral_variant99=0x7f060203;

  public static final int m3_ref_palette_primary0=0x7f060204;

  public static final int m3_ref_palette_primary10=0x7f060205;

  public static final int m3_ref_palette_primary100=0x7f060206;

  public static final int m3_ref_palette_primary20=0x7f060207;

  public static final int m3_ref_palette_primary30=0x7f060208;

  public static final int m3_ref_palette_primary40=0x7f060209;

  public static final int m3_ref_palette_primary50=0x7f06020a;

  public static final int m3_ref_palette_primary60=0x7f06020b;

  public static final int m3_ref_palette_primary70=0x7f06020c;

  public static final int m3_ref_palette_primary80=0x7f06020d;

  public static final int m3_ref_palette_primary90=0x7f06020e;

  public static final int m3_ref_palette_primary95=0x7f06020f;

  public static final int m3_ref_palette_primary99=0x7f060210;

  public static final int m3_ref_palette_secondary0=0x7f060211;

  public static final int m3_ref_palette_secondary10=0x7f060212;

  public static final int m3_ref_palette_secondary100=0x7f060213;

  public static final int m3_ref_palette_secondary20=0x7f060214;

  public static final int m3_ref_palette_secondary30=0x7f060215;

  public static final int m3_ref_palette_secondary40=0x7f060216;

  public static final int m3_ref_palette_secondary50=0x7f060217;

  public static final int m3_ref_palette_secondary60=0x7f060218;

  public static final int m3_ref_palette_secondary70=0x7f060219;

  public static final int m3_ref_palette_secondary80=0x7f06021a;

  public static final int m3_ref_palette_secondary90=0x7f06021b;

  public static final int m3_ref_palette_secondary95=0x7f06021c;

  public static final int m3_ref_palette_secondary99=0x7f06021d;

  public static final int m3_ref_palette_tertiary0=0x7f06021e;

  public static final int m3_ref_palette_tertiary10=0x7f06021f;

  public static final int m3_ref_palette_tertiary100=0x7f060220;

  public static final int m3_ref_palette_tertiary20=0x7f060221;

  public static final int m3_ref_palette_tertiary30=0x7f060222;

  public static final int m3_ref_palette_tertiary40=0x7f060223;

  public static final int m3_ref_palette_tertiary50=0x7f060224;

  public static final int m3_ref_palette_tertiary60=0x7f060225;

  public static final int m3_ref_palette_tertiary70=0x7f060226;

  public static final int m3_ref_palette_tertiary80=0x7f060227;

  public static final int m3_ref_palette_tertiary90=0x7f060228;

  public static final int m3_ref_palette_tertiary95=0x7f060229;

  public static final int m3_ref_palette_tertiary99=0x7f06022a;

  public static final int m3_ref_palette_white=0x7f06022b;

  public static final int m3_selection_control_ripple_color_selector=0x7f06022c;

  public static final int m3_simple_item_ripple_color=0x7f06022d;

  public static final int m3_slider_active_track_color=0x7f06022e;

  public static final int m3_slider_active_track_color_legacy=0x7f06022f;

  public static final int m3_slider_halo_color_legacy=0x7f060230;

  public static final int m3_slider_inactive_track_color=0x7f060231;

  public static final int m3_slider_inactive_track_color_legacy=0x7f060232;

  public static final int m3_slider_thumb_color=0x7f060233;

  public static final int m3_slider_thumb_color_legacy=0x7f060234;

  public static final int m3_switch_thumb_tint=0x7f060235;

  public static final int m3_switch_track_tint=0x7f060236;

  /**
   * Start of the m3_sys_color_dark_* fields at 0x237. They come before m3_sys_color_dynamic_*
   * (0x259) because "dark" sorts before "dynamic" at the second letter. The plain light_* group
   * starts later, at 0x2a9.
   */
  public static final int m3_sys_color_dark_background=0x7f060237;

  public static final int m3_sys_color_dark_error=0x7f060238;

  public static final int m3_sys_color_dark_error_container=0x7f060239;

  public static final int m3_sys_color_dark_inverse_on_surface=0x7f06023a;

  public static final int m3_sys_color_dark_inverse_primary=0x7f06023b;

  public static final int m3_sys_color_dark_inverse_surface=0x7f06023c;

  public static final int m3_sys_color_dark_on_background=0x7f06023d;

  public static final int m3_sys_color_dark_on_error=0x7f06023e;

  public static final int m3_sys_color_dark_on_error_container=0x7f06023f;

  public static final int m3_sys_color_dark_on_primary=0x7f060240;

  public static final int m3_sys_color_dark_on_primary_container=0x7f060241;

  public static final int m3_sys_color_dark_on_secondary=0x7f060242;

  public static final int m3_sys_color_dark_on_secondary_container=0x7f060243;

  public static final int m3_sys_color_dark_on_surface=0x7f060244;

  public static final int m3_sys_color_dark_on_surface_variant=0x7f060245;

  public static final int m3_sys_color_dark_on_tertiary=0x7f060246;

  public static final int m3_sys_color_dark_on_tertiary_container=0x7f060247;

  public static final int m3_sys_color_dark_outline=0x7f060248;

  public static final int m3_sys_color_dark_outline_variant=0x7f060249;

  public static final int m3_sys_color_dark_primary=0x7f06024a;

  public static final int m3_sys_color_dark_primary_container=0x7f06024b;

  public static final int m3_sys_color_dark_secondary=0x7f06024c;

  public static final int m3_sys_color_dark_secondary_container=0x7f06024d;

  public static final int m3_sys_color_dark_surface=0x7f06024e;

  public static final int m3_sys_color_dark_surface_bright=0x7f06024f;

  public static final int m3_sys_color_dark_surface_container=0x7f060250;

  public static final int m3_sys_color_dark_surface_container_high=0x7f060251;

  public static final int m3_sys_color_dark_surface_container_highest=0x7f060252;

  public static final int m3_sys_color_dark_surface_container_low=0x7f060253;

  public static final int m3_sys_color_dark_surface_container_lowest=0x7f060254;

  public static final int m3_sys_color_dark_surface_dim=0x7f060255;

  public static final int m3_sys_color_dark_surface_variant=0x7f060256;

  public static final int m3_sys_color_dark_tertiary=0x7f060257;

  public static final int m3_sys_color_dark_tertiary_container=0x7f060258;

  public static final int m3_sys_color_dynamic_dark_background=0x7f060259;

  public static final int m3_sys_color_dynamic_dark_error=0x7f06025a;

  public static final int m3_sys_color_dynamic_dark_error_container=0x7f06025b;

  public static final int m3_sys_color_dynamic_dark_inverse_on_surface=0x7f06025c;

  public static final int m3_sys_color_dynamic_dark_inverse_primary=0x7f06025d;

  public static final int m3_sys_color_dynamic_dark_inverse_surface=0x7f06025e;

  public static final int m3_sys_color_dynamic_dark_on_background=0x7f06025f;

  public static final int m3_sys_color_dynamic_dark_on_error=0x7f060260;

  public static final int m3_sys_color_dynamic_dark_on_error_container=0x7f060261;

  public static final int m3_sys_color_dynamic_dark_on_primary=0x7f060262;

  public static final int m3_sys_color_dynamic_dark_on_primary_container=0x7f060263;

  public static final int m3_sys_color_dynamic_dark_on_secondary=0x7f060264;

  public static final int m3_sys_color_dynamic_dark_on_secondary_container=0x7f060265;

  public static final int m3_sys_color_dynamic_dark_on_surface=0x7f060266;

  public static final int m3_sys_color_dynamic_dark_on_surface_variant=0x7f060267;

  public static final int m3_sys_color_dynamic_dark_on_tertiary=0x7f060268;

  public static final int m3_sys_color_dynamic_dark_on_tertiary_container=0x7f060269;

  public static final int m3_sys_color_dynamic_dark_outline=0x7f06026a;

  public static final int m3_sys_color_dynamic_dark_outline_variant=0x7f06026b;

  public static final int m3_sys_color_dynamic_dark_primary=0x7f06026c;

  public static final int m3_sys_color_dynamic_dark_primary_container=0x7f06026d;

  public static final int m3_sys_color_dynamic_dark_secondary=0x7f06026e;

  public static final int m3_sys_color_dynamic_dark_secondary_container=0x7f06026f;

  public static final int m3_sys_color_dynamic_dark_surface=0x7f060270;

  public static final int m3_sys_color_dynamic_dark_surface_bright=0x7f060271;

  public static final int m3_sys_color_dynamic_dark_surface_container=0x7f060272;

  public static final int m3_sys_color_dynamic_dark_surface_container_high=0x7f060273;

  public static final int m3_sys_color_dynamic_dark_surface_container_highest=0x7f060274;

  public static final int m3_sys_color_dynamic_dark_surface_container_low=0x7f060275;

  public static final int m3_sys_color_dynamic_dark_surface_container_lowest=0x7f060276;

  public static final int m3_sys_color_dynamic_dark_surface_dim=0x7f060277;

  public static final int m3_sys_color_dynamic_dark_surface_variant=0x7f060278;

  public static final int m3_sys_color_dynamic_dark_tertiary=0x7f060279;

  public static final int m3_sys_color_dynamic_dark_tertiary_container=0x7f06027a;

  public static final int m3_sys_color_dynamic_light_background=0x7f06027b;

  public static final int m3_sys_color_dynamic_light_error=0x7f06027c;

  public static final int m3_sys_color_dynamic_light_error_container=0x7f06027d;

  public static final int m3_sys_color_dynamic_light_inverse_on_surface=0x7f06027e;

  public static final int m3_sys_color_dynamic_light_inverse_primary=0x7f06027f;

  public static final int m3_sys_color_dynamic_light_inverse_surface=0x7f060280;

  public static final int m3_sys_color_dynamic_light_on_background=0x7f060281;

  public static final int m3_sys_color_dynamic_light_on_error=0x7f060282;

  public static final int m3_sys_color_dynamic_light_on_error_container=0x7f060283;

  public static final int m3_sys_color_dynamic_light_on_primary=0x7f060284;

  public static final int m3_sys_color_dynamic_light_on_primary_container=0x7f060285;

  public static final int m3_sys_color_dynamic_light_on_secondary=0x7f060286;

  public static final int m3_sys_color_dynamic_light_on_secondary_container=0x7f060287;

  public static final int m3_sys_color_dynamic_light_on_surface=0x7f060288;

  public static final int m3_sys_color_dynamic_light_on_surface_variant=0x7f060289;

  public static final int m3_sys_color_dynamic_light_on_tertiary=0x7f06028a;

  public static final int m3_sys_color_dynamic_light_on_tertiary_container=0x7f06028b;

  public static final int m3_sys_color_dynamic_light_outline=0x7f06028c;

  public static final int m3_sys_color_dynamic_light_outline_variant=0x7f06028d;

  public static final int m3_sys_color_dynamic_light_primary=0x7f06028e;

  public static final int m3_sys_color_dynamic_light_primary_container=0x7f06028f;

  public static final int m3_sys_color_dynamic_light_secondary=0x7f060290;

  public static final int m3_sys_color_dynamic_light_secondary_container=0x7f060291;

  public static final int m3_sys_color_dynamic_light_surface=0x7f060292;

  public static final int m3_sys_color_dynamic_light_surface_bright=0x7f060293;

  public static final int m3_sys_color_dynamic_light_surface_container=0x7f060294;

  public static final int m3_sys_color_dynamic_light_surface_container_high=0x7f060295;

  public static final int m3_sys_color_dynamic_light_surface_container_highest=0x7f060296;

  public static final int m3_sys_color_dynamic_light_surface_container_low=0x7f060297;

  public static final int m3_sys_color_dynamic_light_surface_container_lowest=0x7f060298;

  public static final int m3_sys_color_dynamic_light_surface_dim=0x7f060299;

  public static final int m3_sys_color_dynamic_light_surface_variant=0x7f06029a;

  public static final int m3_sys_color_dynamic_light_tertiary=0x7f06029b;

  public static final int m3_sys_color_dynamic_light_tertiary_container=0x7f06029c;

  /**
   * The dynamic "fixed" fields (0x29d to 0x2a8) come after every dynamic_light_* entry because "o"
   * and "p" sort after "l". That places them between the dynamic and plain light groups rather
   * than beside the dark ones.
   */
  public static final int m3_sys_color_dynamic_on_primary_fixed=0x7f06029d;

  public static final int m3_sys_color_dynamic_on_primary_fixed_variant=0x7f06029e;

  public static final int m3_sys_color_dynamic_on_secondary_fixed=0x7f06029f;

  public static final int m3_sys_color_dynamic_on_secondary_fixed_variant=0x7f0602a0;

  public static final int m3_sys_color_dynamic_on_tertiary_fixed=0x7f0602a1;

  public static final int m3_sys_color_dynamic_on_tertiary_fixed_variant=0x7f0602a2;

  public static final int m3_sys_color_dynamic_primary_fixed=0x7f0602a3;

  public static final int m3_sys_color_dynamic_primary_fixed_dim=0x7f0602a4;

  public static final int m3_sys_color_dynamic_secondary_fixed=0x7f0602a5;

  public static final int m3_sys_color_dynamic_secondary_fixed_dim=0x7f0602a6;

  public static final int m3_sys_color_dynamic_tertiary_fixed=0x7f0602a7;

  public static final int m3_sys_color_dynamic_tertiary_fixed_dim=0x7f0602a8;

  public static final int m3_sys_color_light_background=0x7f0602a9;

  public static final int m3_sys_color_light_error=0x7f0602aa;

  public static final int m3_sys_color_light_error_container=0x7f0602ab;

  public static final int m3_sys_color_light_inverse_on_surface=0x7f0602ac;

  public static final int m3_sys_color_light_inverse_primary=0x7f0602ad;

  public static final int m3_sys_color_light_inverse_surface=0x7f0602ae;

  public static final int m3_sys_color_light_on_background=0x7f0602af;

  public static final int m3_sys_color_light_on_error=0x7f0602b0;

  public static final int m3_sys_color_light_on_error_container=0x7f0602b1;

  public static final int m3_sys_color_light_on_primary=0x7f0602b2;

  public static final int m3_sys_color_light_on_primary_container=0x7f0602b3;

  public static final int m3_sys_color_light_on_secondary=0x7f0602b4;

  public static final int m3_sys_color_light_on_secondary_container=0x7f0602b5;

  public static final int m3_sys_color_light_on_surface=0x7f0602b6;

  public static final int m3_sys_color_light_on_surface_variant=0x7f0602b7;

  public static final int m3_sys_color_light_on_tertiary=0x7f0602b8;

  public static final int m3_sys_color_light_on_tertiary_container=0x7f0602b9;

  public static final int m3_sys_color_light_outline=0x7f0602ba;

  public static final int m3_sys_color_light_outline_variant=0x7f0602bb;

  public static final int m3_sys_color_light_primary=0x7f0602bc;

  public static final int m3_sys_color_light_primary_container=0x7f0602bd;

  public static final int m3_sys_color_light_secondary=0x7f0602be;

  public static final int m3_sys_color_light_secondary_container=0x7f0602bf;

  public static final int m3_sys_color_light_surface=0x7f0602c0;

  public static final int m3_sys_color_light_surface_bright=0x7f0602c1;

  public static final int m3_sys_color_light_surface_container=0x7f0602c2;

  public static final int m3_sys_color_light_surface_container_high=0x7f0602c3;

  public static final int m3_sys_color_light_surface_container_highest=0x7f0602c4;

  public static final int m3_sys_color_light_surface_container_low=0x7f0602c5;

  public static final int m3_sys_color_light_surface_container_lowest=0x7f0602c6;

  public static final int m3_sys_color_light_surface_dim=0x7f0602c7;

  public static final int m3_sys_color_light_surface_variant=0x7f0602c8;

  public static final int m3_sys_color_light_tertiary=0x7f0602c9;

  public static final int m3_sys_color_light_tertiary_container=0x7f0602ca;

  /**
   * The plain (non-dynamic) fixed fields take 0x2cb to 0x2d6. Each sits 0x2e above its dynamic
   * namesake. For example, m3_sys_color_primary_fixed is 0x2d1 and
   * m3_sys_color_dynamic_primary_fixed is 0x2a3, and 0x2d1 − 0x2a3 = 0x2e.
   */
  public static final int m3_sys_color_on_primary_fixed=0x7f0602cb;

  public static final int m3_sys_color_on_primary_fixed_variant=0x7f0602cc;

  public static final int m3_sys_color_on_secondary_fixed=0x7f0602cd;

  public static final int m3_sys_color_on_secondary_fixed_variant=0x7f0602ce;

  public static final int m3_sys_color_on_tertiary_fixed=0x7f0602cf;

  public static final int m3_sys_color_on_tertiary_fixed_variant=0x7f0602d0;

  public static final int m3_sys_color_primary_fixed=0x7f0602d1;

  public static final int m3_sys_color_primary_fixed_dim=0x7f0602d2;

  public static final int m3_sys_color_secondary_fixed=0x7f0602d3;

  public static final int m3_sys_color_secondary_fixed_dim=0x7f0602d4;

  public static final int m3_sys_color_tertiary_fixed=0x7f0602d5;

  public static final int m3_sys_color_tertiary_fixed_dim=0x7f0602d6;

  public static final int m3_tabs_icon_color=0x7f0602d7;

  public static final int m3_tabs_icon_color_secondary=0x7f0602d8;

  public static final int m3_tabs_ripple_color=0x7f0602d9;

  public static final int m3_tabs_ripple_color_secondary=0x7f0602da;

  public static final int m3_tabs_text_color=0x7f0602db;

  public static final int m3_tabs_text_color_secondary=0x7f0602dc;

  public static final int m3_text_button_background_color_selector=0x7f0602dd;

  public static final int m3_text_button_foreground_color_selector=0x7f0602de;

  public static final int m3_text_button_ripple_color_selector=0x7f0602df;

  public static final int m3_textfield_filled_background_color=0x7f0602e0;

  public static final int m3_textfield_indicator_text_color=0x7f0602e1;

  public static final int m3_textfield_input_text_color=0x7f0602e2;

  public static final int m3_textfield_label_color=0x7f0602e3;

  public static final int m3_textfield_stroke_color=0x7f0602e4;

  public static final int m3_timepicker_button_background_color=0x7f0602e5;

  public static final int m3_timepicker_button_ripple_color=0x7f0602e6;

  public static final int m3_timepicker_button_text_color=0x7f0602e7;

  public static final int m3_timepicker_clock_text_color=0x7f0602e8;

  public static final int m3_timepicker_display_background_color=0x7f0602e9;

  public static final int m3_timepicker_display_ripple_color=0x7f0602ea;

  public static final int m3_timepicker_display_text_color=0x7f0602eb;

  public static final int m3_timepicker_secondary_text_button_ripple_color=0x7f0602ec;

  public static final int m3_timepicker_secondary_text_button_text_color=0x7f0602ed;

  public static final int m3_timepicker_time_input_stroke_color=0x7f0602ee;

  public static final int m3_tonal_button_ripple_color_selector=0x7f0602ef;

  public static final int mailbox_drop_available_bg_color=0x7f0602f0;

  public static final int mailbox_drop_destructive_bg_color=0x7f0602f1;

  public static final int mailbox_drop_unavailable_fg_color=0x7f0602f2;

  /**
   * The material_blue_grey fields sort by the text of their numeric suffix. Here that matches
   * numeric order: 800 (0x2f3), 900 (0x2f4), 950 (0x2f5).
   */
  public static final int material_blue_grey_800=0x7f0602f3;

  public static final int material_blue_grey_900=0x7f0602f4;

  public static final int material_blue_grey_950=0x7f0602f5;

  public static final int material_cursor_color=0x7f0602f6;

  public static final int material_deep_teal_200=0x7f0602f7;

  public static final int material_deep_teal_500=0x7f0602f8;

  public static final int material_divider_color=0x7f0602f9;

  public static final int material_dynamic_color_dark_error=0x7f0602fa;

  public static final int material_dynamic_color_dark_error_container=0x7f0602fb;

  public static final int material_dynamic_color_dark_on_error=0x7f0602fc;

  public static final int material_dynamic_color_dark_on_error_container=0x7f0602fd;

  public static final int material_dynamic_color_light_error=0x7f0602fe;

  public static final int material_dynamic_color_light_error_container=0x7f0602ff;

  public static final int material_dynamic_color_light_on_error=0x7f060300;

  public static final int material_dynamic_color_light_on_error_container=0x7f060301;

  public static final int material_dynamic_neutral0=0x7f060302;

  public static final int material_dynamic_neutral10=0x7f060303;

  public static final int material_dynamic_neutral100=0x7f060304;

  public static final int material_dynamic_neutral20=0x7f060305;

  public static final int material_dynamic_neutral30=0x7f060306;

  public static final int material_dynamic_neutral40=0x7f060307;

  public static final int material_dynamic_neutral50=0x7f060308;

  public static final int material_dynamic_neutral60=0x7f060309;

  public static final int material_dynamic_neutral70=0x7f06030a;

  public static final int material_dynamic_neutral80=0x7f06030b;

  public static final int material_dynamic_neutral90=0x7f06030c;

  public static final int material_dynamic_neutral95=0x7f06030d;

  public static final int material_dynamic_neutral99=0x7f06030e;

  public static final int material_dynamic_neutral_variant0=0x7f06030f;

  public static final int material_dynamic_neutral_variant10=0x7f060310;

  public static final int material_dynamic_neutral_variant100=0x7f060311;

  public static final int material_dynamic_neutral_variant20=0x7f060312;

  public static final int material_dynamic_neutral_variant30=0x7f060313;

  public static final int material_dynamic_neutral_variant40=0x7f060314;

  public static final int material_dynamic_neutral_variant50=0x7f060315;

  public static final int material_dynamic_neutral_variant60=0x7f060316;

  public static final int material_dynamic_neutral_variant70=0x7f060317;

  public static final int material_dynamic_neutral_variant80=0x7f060318;

  public static final int material_dynamic_neutral_variant90=0x7f060319;

  public static final int material_dynamic_neutral_variant95=0x7f06031a;

  public static final int material_dynamic_neutral_variant99=0x7f06031b;

  public static final int material_dynamic_primary0=0x7f06031c;

  public static final int material_dynamic_primary10=0x7f06031d;

  public static final int material_dynamic_primary100=0x7f06031e;

  public static final int material_dynamic_primary20=0x7f06031f;

  public static final int material_dynamic_primary30=0x7f060320;

  public static final int material_dynamic_primary40=0x7f060321;

  public static final int material_dynamic_primary50=0x7f060322;

  public static final int material_dynamic_primary60=0x7f060323;

  public static final int material_dynamic_primary70=0x7f060324;

  public static final int material_dynamic_primary80=0x7f060325;

  public static final int material_dynamic_primary90=0x7f060326;

  public static final int material_dynamic_primary95=0x7f060327;

  public static final int material_dynamic_primary99=0x7f060328;

  public static final int material_dynamic_secondary0=0x7f060329;

  public static final int material_dynamic_secondary10=0x7f06032a;

  public static final int material_dynamic_secondary100=0x7f06032b;

  public static final int material_dynamic_secondary20=0x7f06032c;

  public static final int material_dynamic_secondary30=0x7f06032d;

  public static final int material_dynamic_secondary40=0x7f06032e;

  public static final int material_dynamic_secondary50=0x7f06032f;

  public static final int material_dynamic_secondary60=0x7f060330;

  public static final int material_dynamic_secondary70=0x7f060331;

  public static final int material_dynamic_secondary80=0x7f060332;

  public static final int material_dynamic_secondary90=0x7f060333;

  public static final int material_dynamic_secondary95=0x7f060334;

  public static final int material_dynamic_secondary99=0x7f060335;

  public static final int material_dynamic_tertiary0=0x7f060336;

  public static final int material_dynamic_tertiary10=0x7f060337;

  public static final int material_dynamic_tertiary100=0x7f060338;

  public static final int material_dynamic_tertiary20=0x7f060339;

  public static final int material_dynamic_tertiary30=0x7f06033a;

  public static final int material_dynamic_tertiary40=0x7f06033b;

  public static final int material_dynamic_tertiary50=0x7f06033c;

  public static final int material_dynamic_tertiary60=0x7f06033d;

  public static final int material_dynamic_tertiary70=0x7f06033e;

  public static final int material_dynamic_tertiary80=0x7f06033f;

  public static final int material_dynamic_tertiary90=0x7f060340;

  public static final int material_dynamic_tertiary95=0x7f060341;

  public static final int material_dynamic_tertiary99=0x7f060342;

  /**
   * The grey suffixes sort by text, so 50 (0x345) lands after 300 (0x344) and before 600 (0x346).
   * The smallest number therefore does not hold the smallest value in this run.
   */
  public static final int material_grey_100=0x7f060343;

  public static final int material_grey_300=0x7f060344;

  public static final int material_grey_50=0x7f060345;

  public static final int material_grey_600=0x7f060346;

  public static final int material_grey_800=0x7f060347;

  public static final int material_grey_850=0x7f060348;

  public static final int material_grey_900=0x7f060349;

  public static final int material_harmonized_color_error=0x7f06034a;

  public static final int material_harmonized_color_error_container=0x7f06034b;

  public static final int material_harmonized_color_on_error=0x7f06034c;

  public static final int material_harmonized_color_on_error_container=0x7f06034d;

  public static final int material_on_background_disabled=0x7f06034e;

  public static final int material_on_background_emphasis_high_type=0x7f06034f;

  public static final int material_on_background_emphasis_medium=0x7f060350;

  public static final int material_on_primary_disabled=0x7f060351;

  public static final int material_on_primary_emphasis_high_type=0x7f060352;

  public static final int material_on_primary_emphasis_medium=0x7f060353;

  public static final int material_on_surface_disabled=0x7f060354;

  public static final int material_on_surface_emphasis_high_type=0x7f060355;

  public static final int material_on_surface_emphasis_medium=0x7f060356;

  public static final int material_on_surface_stroke=0x7f060357;

  /**
   * This name has a doubled underscore. It sorts before material_personalized_color_background
   * (0x35a) because the second underscore comes before c, so it and its _inverse form take 0x358
   * and 0x359.
   */
  public static final int material_personalized__highlighted_text=0x7f060358;

  public static final int material_personalized__highlighted_text_inverse=0x7f060359;

  public static final int material_personalized_color_background=0x7f06035a;

  public static final int material_personalized_color_control_activated=0x7f06035b;

  public static final int material_personalized_color_control_highlight=0x7f06035c;

  public static final int material_personalized_color_control_normal=0x7f06035d;

  public static final int material_personalized_color_error=0x7f06035e;

  public static final int material_personalized_color_error_container=0x7f06035f;

  public static final int material_personalized_color_on_background=0x7f060360;

  public static final int material_personalized_color_on_error=0x7f060361;

  public static final int material_personalized_color_on_error_container=0x7f060362;

  public static final int material_personalized_color_on_primary=0x7f060363;

  public static final int material_personalized_color_on_primary_container=0x7f060364;

  public static final int material_personalized_color_on_secondary=0x7f060365;

  public static final int material_personalized_color_on_secondary_container=0x7f060366;

  public static final int material_personalized_color_on_surface=0x7f060367;

  public static final int material_personalized_color_on_surface_inverse=0x7f060368;

  public static final int material_personalized_color_on_surface_variant=0x7f060369;

  public static final int material_personalized_color_on_tertiary=0x7f06036a;

  public static final int material_personalized_color_on_tertiary_container=0x7f06036b;

  public static final int material_personalized_color_outline=0x7f06036c;

  public static final int material_personalized_color_outline_variant=0x7f06036d;

  public static final int material_personalized_color_primary=0x7f06036e;

  public static final int material_personalized_color_primary_container=0x7f06036f;

  public static final int material_personalized_color_primary_inverse=0x7f060370;

  public static final int material_personalized_color_primary_text=0x7f060371;

  public static final int material_personalized_color_primary_text_inverse=0x7f060372;

  public static final int material_personalized_color_secondary=0x7f060373;

  public static final int material_personalized_color_secondary_container=0x7f060374;

  public static final int material_personalized_color_secondary_text=0x7f060375;

  public static final int material_personalized_color_secondary_text_inverse=0x7f060376;

  public static final int material_personalized_color_surface=0x7f060377;

  public static final int material_personalized_color_surface_bright=0x7f060378;

  public static final int material_personalized_color_surface_container=0x7f060379;

  public static final int material_personalized_color_surface_container_high=0x7f06037a;

  public static final int material_personalized_color_surface_container_highest=0x7f06037b;

  public static final int material_personalized_color_surface_container_low=0x7f06037c;

  public static final int material_personalized_color_surface_container_lowest=0x7f06037d;

  public static final int material_personalized_color_surface_dim=0x7f06037e;

  public static final int material_personalized_color_surface_inverse=0x7f06037f;

  public static final int material_personalized_color_surface_variant=0x7f060380;

  public static final int material_personalized_color_tertiary=0x7f060381;

  public static final int material_personalized_color_tertiary_container=0x7f060382;

  public static final int material_personalized_color_text_hint_foreground_inverse=0x7f060383;

  public static final int material_personalized_color_text_primary_inverse=0x7f060384;

  public static final int material_personalized_color_text_primary_inverse_disable_only=0x7f060385;

  public static final int material_personalized_color_text_secondary_and_tertiary_inverse=0x7f060386;

  public static final int material_personalized_color_text_secondary_and_tertiary_inverse_disabled=0x7f060387;

  public static final int material_personalized_hint_foreground=0x7f060388;

  public static final int material_personalized_hint_foreground_inverse=0x7f060389;

  public static final int material_personalized_primary_inverse_text_disable_only=0x7f06038a;

  public static final int material_personalized_primary_text_disable_only=0x7f06038b;

  public static final int material_slider_active_tick_marks_color=0x7f06038c;

  public static final int material_slider_active_track_color=0x7f06038d;

  public static final int material_slider_halo_color=0x7f06038e;

  public static final int material_slider_inactive_tick_marks_color=0x7f06038f;

  public static final int material_slider_inactive_track_color=0x7f060390;

  public static final int material_slider_thumb_color=0x7f060391;

  public static final int material_timepicker_button_background=0x7f060392;

  public static final int material_timepicker_button_stroke=0x7f060393;

  public static final int material_timepicker_clock_text_color=0x7f060394;

  public static final int material_timepicker_clockface=0x7f060395;

  public static final int material_timepicker_modebutton_tint=0x7f060396;

  public static final int message_activated_color=0x7f060397;

  public static final int message_list_item_background_read=0x7f060398;

  public static final int message_list_item_background_unread=0x7f060399;

  public static final int message_view_fogged_glass_color=0x7f06039a;

  public static final int message_view_header_color=0x7f06039b;

  /**
   * Last value, 0x7f06039c, before a twenty-value empty stretch. The next field, msal_loading, is
   * 0x7f0603b1, and 0x3b0 − 0x39d + 1 = 0x14.
   */
  public static final int message_view_info_back_color=0x7f06039c;

  /**
   * Resumes at 0x7f0603b1 after the unnamed 0x39d to 0x3b0. The mtrl_* fields that follow run
   * without holes up to 0x3e8.
   */
  public static final int msal_loading=0x7f0603b1;

  public static final int mtrl_btn_bg_color_selector=0x7f0603b2;

  public static final int mtrl_btn_ripple_color=0x7f0603b3;

  public static final int mtrl_btn_stroke_color_selector=0x7f0603b4;

  public static final int mtrl_btn_text_btn_bg_color_selector=0x7f0603b5;

  public static final int mtrl_btn_text_btn_ripple_color=0x7f0603b6;

  public static final int mtrl_btn_text_color_disabled=0x7f0603b7;

  public static final int mtrl_btn_text_color_selector=0x7f0603b8;

  public static final int mtrl_btn_transparent_bg_color=0x7f0603b9;

  public static final int mtrl_calendar_item_stroke_color=0x7f0603ba;

  public static final int mtrl_calendar_selected_range=0x7f0603bb;

  public static final int mtrl_card_view_foreground=0x7f0603bc;

  public static final int mtrl_card_view_ripple=0x7f0603bd;

  public static final int mtrl_chip_background_color=0x7f0603be;

  public static final int mtrl_chip_close_icon_tint=0x7f0603bf;

  public static final int mtrl_chip_surface_color=0x7f0603c0;

  public static final int mtrl_chip_text_color=0x7f0603c1;

  public static final int mtrl_choice_chip_background_color=0x7f0603c2;

  public static final int mtrl_choice_chip_ripple_color=0x7f0603c3;

  public static final int mtrl_choice_chip_text_color=0x7f0603c4;

  public static final int mtrl_error=0x7f0603c5;

  public static final int mtrl_fab_bg_color_selector=0x7f0603c6;

  public static final int mtrl_fab_icon_text_color_selector=0x7f0603c7;

  public static final int mtrl_fab_ripple_color=0x7f0603c8;

  public static final int mtrl_filled_background_color=0x7f0603c9;

  public static final int mtrl_filled_icon_tint=0x7f0603ca;

  public static final int mtrl_filled_stroke_color=0x7f0603cb;

  public static final int mtrl_indicator_text_color=0x7f0603cc;

  public static final int mtrl_navigation_bar_colored_item_tint=0x7f0603cd;

  public static final int mtrl_navigation_bar_colored_ripple_color=0x7f0603ce;

  public static final int mtrl_navigation_bar_item_tint=0x7f0603cf;

  public static final int mtrl_navigation_bar_ripple_color=0x7f0603d0;

  public static final int mtrl_navigation_item_background_color=0x7f0603d1;

  public static final int mtrl_navigation_item_icon_tint=0x7f0603d2;

  public static final int mtrl_navigation_item_text_color=0x7f0603d3;

  public static final int mtrl_on_primary_text_btn_text_color_selector=0x7f0603d4;

  public static final int mtrl_on_surface_ripple_color=0x7f0603d5;

  public static final int mtrl_outlined_icon_tint=0x7f0603d6;

  public static final int mtrl_outlined_stroke_color=0x7f0603d7;

  public static final int mtrl_popupmenu_overlay_color=0x7f0603d8;

  public static final int mtrl_scrim_color=0x7f0603d9;

  public static final int mtrl_switch_thumb_icon_tint=0x7f0603da;

  public static final int mtrl_switch_thumb_tint=0x7f0603db;

  public static final int mtrl_switch_track_decoration_tint=0x7f0603dc;

  public static final int mtrl_switch_track_tint=0x7f0603dd;

  public static final int mtrl_tabs_colored_ripple_color=0x7f0603de;

  public static final int mtrl_tabs_icon_color_selector=0x7f0603df;

  public static final int mtrl_tabs_icon_color_selector_colored=0x7f0603e0;

  public static final int mtrl_tabs_legacy_text_color_selector=0x7f0603e1;

  public static final int mtrl_tabs_ripple_color=0x7f0603e2;

  public static final int mtrl_text_btn_text_color_selector=0x7f0603e3;

  public static final int mtrl_textinput_default_box_stroke_color=0x7f0603e4;

  public static final int mtrl_textinput_disabled_color=0x7f0603e5;

  public static final int mtrl_textinput_filled_box_default_background_color=0x7f0603e6;

  public static final int mtrl_textinput_focused_box_stroke_color=0x7f0603e7;

  /**
   * Holds 0x7f0603e8. 0x3e9 belongs to no field here, and notification_action_color_filter resumes
   * at 0x3ea. Another single-value hole, 0x3ec, follows notification_icon_bg_color.
   */
  public static final int mtrl_textinput_hovered_box_stroke_color=0x7f0603e8;

  public static final int notification_action_color_filter=0x7f0603ea;

  public static final int notification_icon_bg_color=0x7f0603eb;

  public static final int people_app_status_bar_color=0x7f0603ed;

  public static final int people_app_theme_color=0x7f0603ee;

  public static final int people_contact_tile_status_color=0x7f0603ef;

  public static final int permission_action_button_blue=0x7f0603f0;

  public static final int permission_action_button_blue_pressed=0x7f0603f1;

  /**
   * Values 0x3f2 and, after phishing_background_color_warning_highlight, 0x3f7 belong to no field.
   * The phishing entries therefore take 0x3f3 to 0x3f6 as a run bounded by one-value holes on both
   * sides.
   */
  public static final int phishing_background_color_error=0x7f0603f3;

  public static final int phishing_background_color_error_highlight=0x7f0603f4;

  public static final int phishing_background_color_warning=0x7f0603f5;

  public static final int phishing_background_color_warning_highlight=0x7f0603f6;

  public static final int pressed_maas360=0x7f0603f8;

  /**
   * primary (0x3f9), primaryDark (0x3fa) and primary_color_selector (0x3fb) sort this way because
   * the end of a name comes first, then uppercase D, then the underscore.
   */
  public static final int primary=0x7f0603f9;

  public static final int primaryDark=0x7f0603fa;

  public static final int primary_color_selector=0x7f0603fb;

  public static final int primary_dark_material_dark=0x7f0603fc;

  public static final int primary_dark_material_light=0x7f0603fd;

  public static final int primary_material_dark=0x7f0603fe;

  public static final int primary_material_light=0x7f0603ff;

  public static final int primary_text=0x7f060400;

  /**
   * A blank final whose value, 0x7f060401, comes from the static initializer and fits between
   * primary_text (0x400) and primary_text_default_material_dark (0x402). It is not inlined into
   * callers and cannot be a switch case label.
   */
  public static final int primary_text_color;

  public static final int primary_text_default_material_dark=0x7f060402;

  public static final int primary_text_default_material_light=0x7f060403;

  public static final int primary_text_disabled_material_dark=0x7f060404;

  public static final int primary_text_disabled_material_light=0x7f060405;

  public static final int quickcontact_list_background=0x7f060406;

  public static final int quickcontact_list_divider=0x7f060407;

  /**
   * Holds 0x7f060408. The four values 0x409 through 0x40c belong to no field, and lowercase red
   * resumes at 0x40d.
   */
  public static final int quickcontact_tab_indicator=0x7f060408;

  /**
   * Lowercase red at 0x7f06040d is a different field from uppercase RED at 0x7f060023. A check
   * against one does not match a value equal to the other.
   */
  public static final int red=0x7f06040d;

  public static final int ripple_material_dark=0x7f06040e;

  public static final int ripple_material_light=0x7f06040f;

  /**
   * A blank final assigned 0x7f060410 by the static initializer, between ripple_material_light
   * (0x40f) and secondary_text_default_material_dark (0x411). Reading it initializes the class, so
   * its first use runs the static initializer.
   */
  public static final int secondary_text_color;

  public static final int secondary_text_default_material_dark=0x7f060411;

  public static final int secondary_text_default_material_light=0x7f060412;

  public static final int secondary_text_disabled_material_dark=0x7f060413;

  public static final int secondary_text_disabled_material_light=0x7f060414;

  /**
   * Holds 0x7f060415. The value 0x416 belongs to no field, and selection_background resumes at
   * 0x417.
   */
  public static final int section_header_text_color=0x7f060415;

  public static final int selection_background=0x7f060417;

  public static final int selection_border_free=0x7f060418;

  public static final int senders_text_color_read=0x7f060419;

  public static final int senders_text_color_unread=0x7f06041a;

  /**
   * A blank final given 0x7f06041b in the static initializer, directly between
   * senders_text_color_unread (0x41a) and snippet_text_color_read (0x41c). It is read from this
   * class at run time rather than copied into callers.
   */
  public static final int shortcut_overlay_text_background;

  public static final int snippet_text_color_read=0x7f06041c;

  public static final int snippet_text_color_unread=0x7f06041d;

  /**
   * A blank final given 0x7f06041e, placed between snippet_text_color_unread (0x41d) and
   * subject_text_color_read (0x41f). Like the other blank finals, it cannot be a switch case
   * label.
   */
  public static final int stream_item_stripe_color;

  public static final int subject_text_color_read=0x7f06041f;

  public static final int subject_text_color_unread=0x7f060420;

  public static final int swipe_pressed_color=0x7f060421;

  public static final int swipe_to_refresh_text_color=0x7f060422;

  public static final int switch_thumb_disabled_material_dark=0x7f060423;

  public static final int switch_thumb_disabled_material_light=0x7f060424;

  public static final int switch_thumb_material_dark=0x7f060425;

  public static final int switch_thumb_material_light=0x7f060426;

  public static final int switch_thumb_normal_material_dark=0x7f060427;

  /**
   * Last value, 0x7f060428, before five unused values, 0x429 through 0x42d. tentative_border_color
   * resumes at 0x42e.
   */
  public static final int switch_thumb_normal_material_light=0x7f060428;

  public static final int tentative_border_color=0x7f06042e;

  /**
   * A blank final set to 0x7f06042f in the static initializer. The camel-case name sorts before
   * text_color_* because uppercase C comes before the underscore, so it and its Shadow companion
   * sit between tentative_border_color (0x42e) and text_color_primary_invertible (0x431).
   */
  public static final int textColorIconOverlay;

  /**
   * A blank final set to 0x7f060430, one above textColorIconOverlay. Both are non-constant, so a
   * caller comparing against either one in a switch has to use if-else instead.
   */
  public static final int textColorIconOverlayShadow;

  public static final int text_color_primary_invertible=0x7f060431;

  public static final int text_color_unread_count_invertible=0x7f060432;

  public static final int text_disabled_color=0x7f060433;

  public static final int text_primary_color=0x7f060434;

  public static final int text_primary_color_inverse=0x7f060435;

  public static final int text_secondary_color=0x7f060436;

  /**
   * Holds 0x7f060437. The value 0x438 belongs to no field, text_ternary_color takes 0x439, and
   * 0x43a is also unused before tooltip_background_dark at 0x43b.
   */
  public static final int text_secondary_color_inverse=0x7f060437;

  public static final int text_ternary_color=0x7f060439;

  public static final int tooltip_background_dark=0x7f06043b;

  public static final int tooltip_background_light=0x7f06043c;

  public static final int universal_holo_blue=0x7f06043d;

  public static final int voicemail_playback_seek_bar_already_played=0x7f06043e;

  public static final int voicemail_playback_seek_bar_yet_to_play=0x7f06043f;

  /**
   * Holds 0x7f060440. No field here holds 0x441 or 0x442, and lowercase white resumes at 0x443.
   */
  public static final int voicemail_playback_ui_background=0x7f060440;

  /**
   * Lowercase white, 0x7f060443, is separate from uppercase WHITE (0x7f060029). white_offcolor
   * follows at 0x444 because the underscore sorts after the end of the name white.
   */
  public static final int white=0x7f060443;

  public static final int white_offcolor=0x7f060444;

  public static final int widget_default_text_color=0x7f060445;

  public static final int widget_light_text_color=0x7f060446;

  public static final int widget_lock_font_color=0x7f060447;

  public static final int widget_title_color=0x7f060448;

  public static final int widget_unread_color=0x7f060449;

  /**
   * Lowercase yellow, 0x7f06044a, is distinct from uppercase YELLOW at 0x7f06002b. Like the other
   * case-differing pairs, the two are not interchangeable in comparisons.
   */
  public static final int yellow=0x7f06044a;

  public static final int yubikit_dialog_background=0x7f06044b;

  public static final int yubikit_text_color_primary=0x7f06044c;

  /**
   * Highest value in the class, 0x7f06044d. A new inline field whose name sorts after this one
   * would take 0x7f06044e to keep values rising in declaration order. Any new value must also
   * differ from every existing one, or the two names become indistinguishable to code that
   * compares values.
   */
  public static final int yubikit_text_color_secondary=0x7f06044d;

  static {
    // Runs once, when the class is initialized on first read of a blank final. Java requires each
    // blank final static to be assigned exactly once here, so removing one of these lines or
    // assigning a field twice fails compilation. Each value fills the hole between its sorted
    // neighbours; here 0x7f060015 sits between LIGHT_GREY's 0x14 and LIGHT_RED's 0x16.
    LIGHT_PALE_GREY=0x7f060015;
    // 0x7f060038 fills the slot between abc_primary_text_material_dark (0x37) and
    // abc_search_url_text (0x39). Changing it here takes effect for callers without recompiling
    // them, because they read the field at run time.
    abc_primary_text_material_light=0x7f060038;
    // 0x7f0600a7 is the first value after the twenty unused values following
    // button_text_disabled_color's 0x92. It sits one below call_log_voicemail_highlight_color's
    // 0xa8.
    call_log_missed_call_highlight_color=0x7f0600a7;
    // 0x7f0600c9 fills the slot between connection_error_banner (0xc8) and
    // contact_detail_header_name_color (0xca).
    contact_count_text_color=0x7f0600c9;
    // 0x7f060126 sits between holo_blue_bright (0x125) and initials_background_1 (0x127).
    image_placeholder=0x7f060126;
    // 0x7f060133 comes right after initials_background_9 (0x132), the last of that series by
    // value, and before label_list_heading_text_color (0x134).
    item_selected=0x7f060133;
    // 0x7f060401 lies between primary_text (0x400) and primary_text_default_material_dark (0x402).
    primary_text_color=0x7f060401;
    // 0x7f060410 lies between ripple_material_light (0x40f) and
    // secondary_text_default_material_dark (0x411).
    secondary_text_color=0x7f060410;
    // 0x7f06041b lies between senders_text_color_unread (0x41a) and snippet_text_color_read
    // (0x41c).
    shortcut_overlay_text_background=0x7f06041b;
    // 0x7f06041e lies between snippet_text_color_unread (0x41d) and subject_text_color_read
    // (0x41f).
    stream_item_stripe_color=0x7f06041e;
    // 0x7f06042f is the first of two adjacent blank-final values, directly above
    // tentative_border_color's 0x42e.
    textColorIconOverlay=0x7f06042f;
    // 0x7f060430 completes the pair. text_color_primary_invertible continues inline at 0x431, so
    // this run has no hole.
    textColorIconOverlayShadow=0x7f060430;
  }
}
