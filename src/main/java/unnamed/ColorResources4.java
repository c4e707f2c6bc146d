/*
 * Holds integer identifiers keyed by color names, as public static final int fields of one final
 * class with no methods and no mutable state. Fields are listed in character order of their names,
 * uppercase before lowercase, and their values rise strictly in that same order, so no two fields
 * share a value. Nothing here turns an identifier into a color. Almost every field is a
 * compile-time constant that javac copies into each class reading it. Three fields are set in
 * static blocks instead, so they are read from this class at run time and reading one initializes
 * the class.
 */
package unnamed;

/**
 * Being final, the class cannot be subclassed, so no subclass can hide a field behind a same-named
 * one. Every member is static, so callers use the class name and never need an instance.
 */
public final class ColorResources4 {

  /**
   * The uppercase block runs from here to YELLOW. BLACK (2131099648) and the lowercase black
   * (2131099776) differ only in case, so Java keeps them as separate fields with unrelated values.
   * Swapping one for the other still compiles but yields a different identifier.
   */
  public static final int BLACK = 2131099648;

  /**
   * BLUE is 2131099649 and the lowercase blue is 2131099777. Pick by exact spelling, because the
   * compiler treats the two as unrelated names.
   */
  public static final int BLUE = 2131099649;

  /**
   * BLUE_PRIMARY and BLUE_PRIMARY_DARK follow BLUE at consecutive values 2131099650 and
   * 2131099651, because the longer names sort right after their shared prefix.
   */
  public static final int BLUE_PRIMARY = 2131099650;

  public static final int BLUE_PRIMARY_DARK = 2131099651;

  public static final int CALENDAR_DARK_RED = 2131099652;

  public static final int CALENDAR_RED = 2131099653;

  /**
   * This identifier is 2131099654, squeezed between CALENDAR_RED and DARK_GREEN. The value follows
   * from where the name sorts, not from any link to the calendar fields.
   */
  public static final int CIRCLE_CHECKED_BACKGROUND_COLOR = 2131099654;

  public static final int DARK_GREEN = 2131099655;

  public static final int DARK_GREY = 2131099656;

  public static final int DARK_RED = 2131099657;

  public static final int DARK_YELLOW = 2131099658;

  /**
   * EMAIL_ACTION_MODE_BACKGROUND has no PRIMARY or PRIMARY_DARK partner here, unlike the NOTES and
   * TASKS sets further down. A lookup built from a prefix plus a fixed suffix would therefore find
   * no field for EMAIL_PRIMARY.
   */
  public static final int EMAIL_ACTION_MODE_BACKGROUND = 2131099659;

  public static final int EXTRA_DARK_GREEN = 2131099660;

  public static final int FAB_BACKGROUND = 2131099661;

  /**
   * GRAY (2131099662) and the lowercase gray (2131100937) are distinct fields. GRAY also differs
   * from DARK_GREY, LIGHT_GREY and the other GREY names, so the two spellings are not aliases.
   */
  public static final int GRAY = 2131099662;

  /**
   * GREEN is 2131099663. It is the sixteenth field, index 15, and 2131099648 + 15 = 2131099663, so
   * up to here a value equals the first value plus the field's index.
   */
  public static final int GREEN = 2131099663;

  /**
   * The rule above breaks here. GRID_ITEM_GREY is index 16 but holds 2131099665, which is the
   * first value plus 17, and no field in this class holds 2131099664. A field's value therefore
   * cannot be worked out from its position.
   */
  public static final int GRID_ITEM_GREY = 2131099665;

  /**
   * HEADER_SEPERATOR_COLOR is 2131099666. Code must use this exact spelling, since Java matches
   * names character for character.
   */
  public static final int HEADER_SEPERATOR_COLOR = 2131099666;

  public static final int HYPERLINK = 2131099667;

  public static final int LIGHT_GREY = 2131099668;

  public static final int LIGHT_PALE_GREY = 2131099669;

  public static final int LIGHT_RED = 2131099670;

  /**
   * The four fields from 2131099671 to 2131099675 share one prefix. The header field is 2131099672
   * and the separator field is 2131099674, so 2131099673 belongs to no field here and the prefix
   * set is not contiguous.
   */
  public static final int MAAS_ACTIVATION_BACKGROUND_COLOR = 2131099671;

  public static final int MAAS_HEADER_BACKGROUND_COLOR = 2131099672;

  public static final int MAAS_SEPERATOR_COLOR = 2131099674;

  public static final int MAAS_TAB_COLOR = 2131099675;

  /**
   * NOTES_ACTION_MODE_BACKGROUND, NOTES_PRIMARY and NOTES_PRIMARY_DARK hold 2131099676 to
   * 2131099678. The TASKS set with the same suffixes holds 2131099686 to 2131099688. Choosing the
   * wrong prefix gives another valid number, so the compiler cannot catch the mistake.
   */
  public static final int NOTES_ACTION_MODE_BACKGROUND = 2131099676;

  public static final int NOTES_PRIMARY = 2131099677;

  public static final int NOTES_PRIMARY_DARK = 2131099678;

  /**
   * PALE_DARK_GREY (2131099679) sorts before PALE_GREY (2131099680) because 'D' comes before 'G'
   * in the character order the list keeps.
   */
  public static final int PALE_DARK_GREY = 2131099679;

  public static final int PALE_GREY = 2131099680;

  /**
   * PRIMARY_TEXT_DEFAULT_MATERIAL_DARK is 2131099681. The lowercase
   * primary_text_default_material_dark further down is 2131100674. They are separate identifiers
   * despite identical wording.
   */
  public static final int PRIMARY_TEXT_DEFAULT_MATERIAL_DARK = 2131099681;

  public static final int PURPLE = 2131099682;

  /**
   * RED (2131099683) and red (2131100685) are two fields. They are also distinct from
   * CALENDAR_RED, DARK_RED and LIGHT_RED.
   */
  public static final int RED = 2131099683;

  public static final int SELECTION_GREEN = 2131099684;

  public static final int SHADOW_GRAY = 2131099685;

  /**
   * These are the TASKS counterparts of the NOTES set above, with each suffix ten values higher.
   * For example, TASKS_PRIMARY is 2131099687 against NOTES_PRIMARY at 2131099677. The offset is
   * only a result of sort order, so code should name the field rather than add ten.
   */
  public static final int TASKS_ACTION_MODE_BACKGROUND = 2131099686;

  public static final int TASKS_PRIMARY = 2131099687;

  public static final int TASKS_PRIMARY_DARK = 2131099688;

  /**
   * WHITE is 2131099689 while the lowercase white is 2131100739. The same case split applies to
   * BLACK, BLUE, GRAY, GREEN, RED and YELLOW.
   */
  public static final int WHITE = 2131099689;

  /**
   * YELLOW is 2131099691 and skips 2131099690, which no field here holds. It is the last uppercase
   * name, and the next value belongs to the first lowercase name.
   */
  public static final int YELLOW = 2131099691;

  /**
   * Lowercase names start here at 2131099692, just above YELLOW. In character order every
   * uppercase letter precedes every lowercase one, so the whole uppercase block sorts first.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131099692;

  public static final int abc_background_cache_hint_selector_material_light = 2131099693;

  public static final int abc_btn_colored_borderless_text_material = 2131099694;

  public static final int abc_btn_colored_text_material = 2131099695;

  public static final int abc_color_highlight_material = 2131099696;

  public static final int abc_decor_view_status_guard = 2131099697;

  public static final int abc_decor_view_status_guard_light = 2131099698;

  /**
   * The _dark and _light pairs in this group sit on consecutive values with dark first, for
   * example 2131099699 and 2131099700. This is because "dark" sorts before "light".
   */
  public static final int abc_hint_foreground_material_dark = 2131099699;

  public static final int abc_hint_foreground_material_light = 2131099700;

  public static final int abc_primary_text_disable_only_material_dark = 2131099701;

  public static final int abc_primary_text_disable_only_material_light = 2131099702;

  public static final int abc_primary_text_material_dark = 2131099703;

  public static final int abc_primary_text_material_light = 2131099704;

  /**
   * abc_search_url_text (2131099705) comes before its _normal, _pressed and _selected variants at
   * 2131099706 to 2131099708. A name sorts before every longer name that begins with it.
   */
  public static final int abc_search_url_text = 2131099705;

  public static final int abc_search_url_text_normal = 2131099706;

  public static final int abc_search_url_text_pressed = 2131099707;

  public static final int abc_search_url_text_selected = 2131099708;

  public static final int abc_secondary_text_material_dark = 2131099709;

  public static final int abc_secondary_text_material_light = 2131099710;

  /**
   * The six abc_tint fields run from 2131099711 to 2131099716 in name order: btn_checkable,
   * default, edittext, seek_thumb, spinner, switch_track.
   */
  public static final int abc_tint_btn_checkable = 2131099711;

  public static final int abc_tint_default = 2131099712;

  public static final int abc_tint_edittext = 2131099713;

  public static final int abc_tint_seek_thumb = 2131099714;

  public static final int abc_tint_spinner = 2131099715;

  public static final int abc_tint_switch_track = 2131099716;

  /**
   * accent_material_dark is 2131099718, leaving 2131099717 unheld after abc_tint_switch_track.
   * action_menu_text then jumps to 2131099726, so the gaps are irregular.
   */
  public static final int accent_material_dark = 2131099718;

  public static final int accent_material_light = 2131099719;

  public static final int action_menu_text = 2131099726;

  /**
   * The two androidx_core fields hold 2131099743 and 2131099744. The values jump up by 17 from
   * action_menu_text, with nothing in between.
   */
  public static final int androidx_core_ripple_material_light = 2131099743;

  public static final int androidx_core_secondary_text_default_material_light = 2131099744;

  /**
   * app_icon_background (2131099745) precedes the four app_icon_*_background fields at 2131099746
   * to 2131099749, ordered calendar, contacts, notes, tasks by name.
   */
  public static final int app_icon_background = 2131099745;

  public static final int app_icon_calendar_background = 2131099746;

  public static final int app_icon_contacts_background = 2131099747;

  public static final int app_icon_notes_background = 2131099748;

  public static final int app_icon_tasks_background = 2131099749;

  /**
   * attachment_collapsed_band is 2131099762, twelve above app_icon_tasks_background. No field here
   * holds the values in between.
   */
  public static final int attachment_collapsed_band = 2131099762;

  /**
   * The four background material fields pair _floating first: background_floating_material_dark
   * and light (2131099770 and 2131099771), then background_material_dark and light (2131099772 and
   * 2131099773). This is because 'f' sorts before 'm'.
   */
  public static final int background_floating_material_dark = 2131099770;

  public static final int background_floating_material_light = 2131099771;

  public static final int background_material_dark = 2131099772;

  public static final int background_material_light = 2131099773;

  /**
   * Lowercase black is 2131099776, distinct from the uppercase BLACK at 2131099648.
   */
  public static final int black = 2131099776;

  /**
   * Lowercase blue is 2131099777, distinct from the uppercase BLUE at 2131099649.
   */
  public static final int blue = 2131099777;

  /**
   * Six bright_foreground fields cover disabled, inverse and plain, each in dark and light, at
   * 2131099778 to 2131099783.
   */
  public static final int bright_foreground_disabled_material_dark = 2131099778;

  public static final int bright_foreground_disabled_material_light = 2131099779;

  public static final int bright_foreground_inverse_material_dark = 2131099780;

  public static final int bright_foreground_inverse_material_light = 2131099781;

  public static final int bright_foreground_material_dark = 2131099782;

  public static final int bright_foreground_material_light = 2131099783;

  /**
   * button_material_dark and button_material_light are 2131099790 and 2131099791.
   * button_pressed_color follows at 2131099792 because 'p' sorts after 'm'.
   */
  public static final int button_material_dark = 2131099790;

  public static final int button_material_light = 2131099791;

  public static final int button_pressed_color = 2131099792;

  /**
   * The two call_notification fields are 2131099817 and 2131099818. The four cardview fields
   * continue at 2131099819 to 2131099822.
   */
  public static final int call_notification_answer_color = 2131099817;

  public static final int call_notification_decline_color = 2131099818;

  public static final int cardview_dark_background = 2131099819;

  public static final int cardview_light_background = 2131099820;

  public static final int cardview_shadow_end_color = 2131099821;

  public static final int cardview_shadow_start_color = 2131099822;

  /**
   * Unlike the fields above, this final field has no initializer in its declaration, so Java does
   * not treat it as a constant variable. Its value 2131099824 is stored only when the class is
   * initialized. Every read goes to this class at run time instead of being copied into the
   * caller. The field cannot serve as a switch case label or an annotation argument.
   */
  public static final int colorDisabledButtonBackground;
  static {
      // This static block runs once, during class initialization, in textual order with the other
      // static blocks. No reader can observe the field before then, because a read triggers
      // initialization first.
      colorDisabledButtonBackground = 2131099824;
    }

  /**
   * This field is set the same way as colorDisabledButtonBackground, to 2131099825. Changing that
   * value takes effect for callers without recompiling them, which is not true of the plain
   * constants in this class.
   */
  public static final int colorEnabledAndAllowedButtonBackground;
  static {
      colorEnabledAndAllowedButtonBackground = 2131099825;
    }

  /**
   * This is the third run-time field, 2131099826. Its name sorts after colorEnabledAndAllowed
   * because "Not" follows "All". The three fields also keep the class-wide rule that values rise
   * with name order.
   */
  public static final int colorEnabledAndNotAllowedButtonBackground;
  static {
      colorEnabledAndNotAllowedButtonBackground = 2131099826;
    }

  /**
   * The design_ group starts at 2131099860, a jump of 34 above the last colorEnabled field.
   */
  public static final int design_bottom_navigation_shadow_color = 2131099860;

  public static final int design_box_stroke_color = 2131099861;

  /**
   * The design_dark_default_color fields (2131099862 to 2131099874) sort before
   * design_default_color (2131099875 to 2131099887) because "dark" precedes "default". Each set
   * has thirteen roles with matching suffixes.
   */
  public static final int design_dark_default_color_background = 2131099862;

  public static final int design_dark_default_color_error = 2131099863;

  public static final int design_dark_default_color_on_background = 2131099864;

  public static final int design_dark_default_color_on_error = 2131099865;

  public static final int design_dark_default_color_on_primary = 2131099866;

  public static final int design_dark_default_color_on_secondary = 2131099867;

  public static final int design_dark_default_color_on_surface = 2131099868;

  public static final int design_dark_default_color_primary = 2131099869;

  public static final int design_dark_default_color_primary_dark = 2131099870;

  public static final int design_dark_default_color_primary_variant = 2131099871;

  public static final int design_dark_default_color_secondary = 2131099872;

  public static final int design_dark_default_color_secondary_variant = 2131099873;

  public static final int design_dark_default_color_surface = 2131099874;

  /**
   * Each design_default_color field sits thirteen above its dark twin. For example,
   * design_dark_default_color_primary is 2131099869 and design_default_color_primary is
   * 2131099882. Code should still name the field it wants.
   */
  public static final int design_default_color_background = 2131099875;

  public static final int design_default_color_error = 2131099876;

  public static final int design_default_color_on_background = 2131099877;

  public static final int design_default_color_on_error = 2131099878;

  public static final int design_default_color_on_primary = 2131099879;

  public static final int design_default_color_on_secondary = 2131099880;

  public static final int design_default_color_on_surface = 2131099881;

  public static final int design_default_color_primary = 2131099882;

  public static final int design_default_color_primary_dark = 2131099883;

  public static final int design_default_color_primary_variant = 2131099884;

  public static final int design_default_color_secondary = 2131099885;

  public static final int design_default_color_secondary_variant = 2131099886;

  public static final int design_default_color_surface = 2131099887;

  /**
   * design_error (2131099888) is separate from design_default_color_error (2131099876) and from
   * the later mtrl_error. Each name is its own identifier.
   */
  public static final int design_error = 2131099888;

  /**
   * The three design_fab_shadow fields sort end, mid, start (2131099889 to 2131099891). The four
   * stroke fields follow, ordered end before top.
   */
  public static final int design_fab_shadow_end_color = 2131099889;

  public static final int design_fab_shadow_mid_color = 2131099890;

  public static final int design_fab_shadow_start_color = 2131099891;

  public static final int design_fab_stroke_end_inner_color = 2131099892;

  public static final int design_fab_stroke_end_outer_color = 2131099893;

  public static final int design_fab_stroke_top_inner_color = 2131099894;

  public static final int design_fab_stroke_top_outer_color = 2131099895;

  public static final int design_icon_tint = 2131099896;

  public static final int design_snackbar_background_color = 2131099897;

  /**
   * Four dim_foreground fields, for disabled and plain in dark and light, hold 2131099911 to
   * 2131099914.
   */
  public static final int dim_foreground_disabled_material_dark = 2131099911;

  public static final int dim_foreground_disabled_material_light = 2131099912;

  public static final int dim_foreground_material_dark = 2131099913;

  public static final int dim_foreground_material_light = 2131099914;

  /**
   * error_color_material_dark and light are 2131099921 and 2131099922. foreground_material_dark
   * and light follow at 2131099935 and 2131099936.
   */
  public static final int error_color_material_dark = 2131099921;

  public static final int error_color_material_light = 2131099922;

  public static final int foreground_material_dark = 2131099935;

  public static final int foreground_material_light = 2131099936;

  /**
   * Lowercase gray is 2131099937, distinct from GRAY (2131099662), ltGray and ltrGray.
   */
  public static final int gray = 2131099937;

  /**
   * Lowercase green is 2131099938, distinct from GREEN at 2131099663.
   */
  public static final int green = 2131099938;

  public static final int highlighted_text_material_dark = 2131099939;

  public static final int highlighted_text_material_light = 2131099940;

  /**
   * holo_blue_bright is 2131099941. The initials_background set then starts at 2131099943, leaving
   * 2131099942 unheld.
   */
  public static final int holo_blue_bright = 2131099941;

  /**
   * The twelve initials_background fields sort as text, not as numbers. _1 is 2131099943, then
   * _10, _11 and _12 take 2131099944 to 2131099946, and _2 only comes next at 2131099947. Code
   * that picks one by a number from 1 to 12 must name the field rather than add the number to _1.
   */
  public static final int initials_background_1 = 2131099943;

  public static final int initials_background_10 = 2131099944;

  public static final int initials_background_11 = 2131099945;

  public static final int initials_background_12 = 2131099946;

  /**
   * initials_background_2 is the fifth in the set. Adding 1 to initials_background_1 (2131099943)
   * gives 2131099944, which is _10, not _2.
   */
  public static final int initials_background_2 = 2131099947;

  public static final int initials_background_3 = 2131099948;

  public static final int initials_background_4 = 2131099949;

  public static final int initials_background_5 = 2131099950;

  public static final int initials_background_6 = 2131099951;

  public static final int initials_background_7 = 2131099952;

  public static final int initials_background_8 = 2131099953;

  /**
   * initials_background_9 is 2131099954 and closes the set. It is the largest value of the twelve
   * even though 12 is the largest suffix.
   */
  public static final int initials_background_9 = 2131099954;

  /**
   * ltGray (2131099963) and ltrGray (2131099964) differ by one letter and are separate
   * identifiers. The name alone is the only guard against mixing them up.
   */
  public static final int ltGray = 2131099963;

  public static final int ltrGray = 2131099964;

  /**
   * The m3_ group runs from 2131099965 to 2131100399, the largest contiguous stretch of values in
   * the class.
   */
  public static final int m3_appbar_overlay_color = 2131099965;

  public static final int m3_assist_chip_icon_tint_color = 2131099966;

  public static final int m3_assist_chip_stroke_color = 2131099967;

  public static final int m3_bottom_sheet_drag_handle_color = 2131099968;

  public static final int m3_button_background_color_selector = 2131099969;

  public static final int m3_button_foreground_color_selector = 2131099970;

  public static final int m3_button_outline_color_selector = 2131099971;

  public static final int m3_button_ripple_color = 2131099972;

  public static final int m3_button_ripple_color_selector = 2131099973;

  public static final int m3_calendar_item_disabled_text = 2131099974;

  public static final int m3_calendar_item_stroke_color = 2131099975;

  public static final int m3_card_foreground_color = 2131099976;

  public static final int m3_card_ripple_color = 2131099977;

  public static final int m3_card_stroke_color = 2131099978;

  public static final int m3_checkbox_button_icon_tint = 2131099979;

  public static final int m3_checkbox_button_tint = 2131099980;

  public static final int m3_chip_assist_text_color = 2131099981;

  public static final int m3_chip_background_color = 2131099982;

  public static final int m3_chip_ripple_color = 2131099983;

  public static final int m3_chip_stroke_color = 2131099984;

  public static final int m3_chip_text_color = 2131099985;

  /**
   * The m3_dark fields for default text, highlighted text, hint and disable-only text (2131099986
   * to 2131099990) come before the m3_default ones, because "dark" sorts before "default".
   */
  public static final int m3_dark_default_color_primary_text = 2131099986;

  public static final int m3_dark_default_color_secondary_text = 2131099987;

  public static final int m3_dark_highlighted_text = 2131099988;

  public static final int m3_dark_hint_foreground = 2131099989;

  public static final int m3_dark_primary_text_disable_only = 2131099990;

  public static final int m3_default_color_primary_text = 2131099991;

  public static final int m3_default_color_secondary_text = 2131099992;

  /**
   * The m3_dynamic text fields mirror the five plain ones, with the dark set at 2131099993 to
   * 2131099997 and the light-named set at 2131099998 to 2131100002.
   */
  public static final int m3_dynamic_dark_default_color_primary_text = 2131099993;

  public static final int m3_dynamic_dark_default_color_secondary_text = 2131099994;

  public static final int m3_dynamic_dark_highlighted_text = 2131099995;

  public static final int m3_dynamic_dark_hint_foreground = 2131099996;

  public static final int m3_dynamic_dark_primary_text_disable_only = 2131099997;

  public static final int m3_dynamic_default_color_primary_text = 2131099998;

  public static final int m3_dynamic_default_color_secondary_text = 2131099999;

  public static final int m3_dynamic_highlighted_text = 2131100000;

  public static final int m3_dynamic_hint_foreground = 2131100001;

  public static final int m3_dynamic_primary_text_disable_only = 2131100002;

  public static final int m3_efab_ripple_color_selector = 2131100003;

  public static final int m3_elevated_chip_background_color = 2131100004;

  public static final int m3_fab_efab_background_color_selector = 2131100005;

  public static final int m3_fab_efab_foreground_color_selector = 2131100006;

  public static final int m3_fab_ripple_color_selector = 2131100007;

  public static final int m3_filled_icon_button_container_color_selector = 2131100008;

  public static final int m3_highlighted_text = 2131100009;

  public static final int m3_hint_foreground = 2131100010;

  public static final int m3_icon_button_icon_color_selector = 2131100011;

  public static final int m3_navigation_bar_item_with_indicator_icon_tint = 2131100012;

  public static final int m3_navigation_bar_item_with_indicator_label_tint = 2131100013;

  public static final int m3_navigation_bar_ripple_color_selector = 2131100014;

  public static final int m3_navigation_item_background_color = 2131100015;

  public static final int m3_navigation_item_icon_tint = 2131100016;

  public static final int m3_navigation_item_ripple_color = 2131100017;

  public static final int m3_navigation_item_text_color = 2131100018;

  public static final int m3_navigation_rail_item_with_indicator_icon_tint = 2131100019;

  public static final int m3_navigation_rail_item_with_indicator_label_tint = 2131100020;

  public static final int m3_navigation_rail_ripple_color_selector = 2131100021;

  public static final int m3_popupmenu_overlay_color = 2131100022;

  public static final int m3_primary_text_disable_only = 2131100023;

  public static final int m3_radiobutton_button_tint = 2131100024;

  public static final int m3_radiobutton_ripple_tint = 2131100025;

  /**
   * The m3_ref_palette fields start with black at 2131100026. The matching white is 2131100203,
   * far down the list, because "white" sorts after every palette family.
   */
  public static final int m3_ref_palette_black = 2131100026;

  /**
   * The tone suffixes sort as text. dynamic_neutral0, 10 and 100 are 2131100027 to 2131100029,
   * then 12 is 2131100030. Tone 4 only appears after 30, at 2131100036. A tone number therefore
   * cannot be turned into a value by arithmetic.
   */
  public static final int m3_ref_palette_dynamic_neutral0 = 2131100027;

  public static final int m3_ref_palette_dynamic_neutral10 = 2131100028;

  public static final int m3_ref_palette_dynamic_neutral100 = 2131100029;

  public static final int m3_ref_palette_dynamic_neutral12 = 2131100030;

  public static final int m3_ref_palette_dynamic_neutral17 = 2131100031;

  public static final int m3_ref_palette_dynamic_neutral20 = 2131100032;

  public static final int m3_ref_palette_dynamic_neutral22 = 2131100033;

  public static final int m3_ref_palette_dynamic_neutral24 = 2131100034;

  public static final int m3_ref_palette_dynamic_neutral30 = 2131100035;

  /**
   * dynamic_neutral4 is 2131100036, after neutral30 at 2131100035, because the character '3' sorts
   * before '4'. For the same reason neutral6 (2131100039) follows neutral50.
   */
  public static final int m3_ref_palette_dynamic_neutral4 = 2131100036;

  public static final int m3_ref_palette_dynamic_neutral40 = 2131100037;

  public static final int m3_ref_palette_dynamic_neutral50 = 2131100038;

  public static final int m3_ref_palette_dynamic_neutral6 = 2131100039;

  public static final int m3_ref_palette_dynamic_neutral60 = 2131100040;

  public static final int m3_ref_palette_dynamic_neutral70 = 2131100041;

  public static final int m3_ref_palette_dynamic_neutral80 = 2131100042;

  public static final int m3_ref_palette_dynamic_neutral87 = 2131100043;

  public static final int m3_ref_palette_dynamic_neutral90 = 2131100044;

  public static final int m3_ref_palette_dynamic_neutral92 = 2131100045;

  public static final int m3_ref_palette_dynamic_neutral94 = 2131100046;

  public static final int m3_ref_palette_dynamic_neutral95 = 2131100047;

  public static final int m3_ref_palette_dynamic_neutral96 = 2131100048;

  public static final int m3_ref_palette_dynamic_neutral98 = 2131100049;

  /**
   * The dynamic_neutral family ends with tone 99 at 2131100050. It has 24 tones, from 0 to 99.
   */
  public static final int m3_ref_palette_dynamic_neutral99 = 2131100050;

  /**
   * dynamic_neutral_variant repeats the same 24 tones at 2131100051 to 2131100074. Each entry sits
   * exactly 24 above its plain neutral twin, for example variant10 at 2131100052 against neutral10
   * at 2131100028.
   */
  public static final int m3_ref_palette_dynamic_neutral_variant0 = 2131100051;

  public static final int m3_ref_palette_dynamic_neutral_variant10 = 2131100052;

  public static final int m3_ref_palette_dynamic_neutral_variant100 = 2131100053;

  public static final int m3_ref_palette_dynamic_neutral_variant12 = 2131100054;

  public static final int m3_ref_palette_dynamic_neutral_variant17 = 2131100055;

  public static final int m3_ref_palette_dynamic_neutral_variant20 = 2131100056;

  public static final int m3_ref_palette_dynamic_neutral_variant22 = 2131100057;

  public static final int m3_ref_palette_dynamic_neutral_variant24 = 2131100058;

  public static final int m3_ref_palette_dynamic_neutral_variant30 = 2131100059;

  public static final int m3_ref_palette_dynamic_neutral_variant4 = 2131100060;

  public static final int m3_ref_palette_dynamic_neutral_variant40 = 2131100061;

  public static final int m3_ref_palette_dynamic_neutral_variant50 = 2131100062;

  public static final int m3_ref_palette_dynamic_neutral_variant6 = 2131100063;

  public static final int m3_ref_palette_dynamic_neutral_variant60 = 2131100064;

  public static final int m3_ref_palette_dynamic_neutral_variant70 = 2131100065;

  public static final int m3_ref_palette_dynamic_neutral_variant80 = 2131100066;

  public static final int m3_ref_palette_dynamic_neutral_variant87 = 2131100067;

  public static final int m3_ref_palette_dynamic_neutral_variant90 = 2131100068;

  public static final int m3_ref_palette_dynamic_neutral_variant92 = 2131100069;

  public static final int m3_ref_palette_dynamic_neutral_variant94 = 2131100070;

  public static final int m3_ref_palette_dynamic_neutral_variant95 = 2131100071;

  public static final int m3_ref_palette_dynamic_neutral_variant96 = 2131100072;

  public static final int m3_ref_palette_dynamic_neutral_variant98 = 2131100073;

  public static final int m3_ref_palette_dynamic_neutral_variant99 = 2131100074;

  /**
   * The dynamic primary, secondary and tertiary families each have 13 tones (0, 10, 100, 20
   * through 90, 95, 99), fewer than the 24 of the neutral families. A name such as
   * m3_ref_palette_dynamic_primary12 does not exist and would fail to compile.
   */
  public static final int m3_ref_palette_dynamic_primary0 = 2131100075;

  public static final int m3_ref_palette_dynamic_primary10 = 2131100076;

  public static final int m3_ref_palette_dynamic_primary100 = 2131100077;

  public static final int m3_ref_palette_dynamic_primary20 = 2131100078;

  public static final int m3_ref_palette_dynamic_primary30 = 2131100079;

  public static final int m3_ref_palette_dynamic_primary40 = 2131100080;

  public static final int m3_ref_palette_dynamic_primary50 = 2131100081;

  public static final int m3_ref_palette_dynamic_primary60 = 2131100082;

  public static final int m3_ref_palette_dynamic_primary70 = 2131100083;

  public static final int m3_ref_palette_dynamic_primary80 = 2131100084;

  public static final int m3_ref_palette_dynamic_primary90 = 2131100085;

  public static final int m3_ref_palette_dynamic_primary95 = 2131100086;

  public static final int m3_ref_palette_dynamic_primary99 = 2131100087;

  public static final int m3_ref_palette_dynamic_secondary0 = 2131100088;

  public static final int m3_ref_palette_dynamic_secondary10 = 2131100089;

  public static final int m3_ref_palette_dynamic_secondary100 = 2131100090;

  public static final int m3_ref_palette_dynamic_secondary20 = 2131100091;

  public static final int m3_ref_palette_dynamic_secondary30 = 2131100092;

  public static final int m3_ref_palette_dynamic_secondary40 = 2131100093;

  public static final int m3_ref_palette_dynamic_secondary50 = 2131100094;

  public static final int m3_ref_palette_dynamic_secondary60 = 2131100095;

  public static final int m3_ref_palette_dynamic_secondary70 = 2131100096;

  public static final int m3_ref_palette_dynamic_secondary80 = 2131100097;

  public static final int m3_ref_palette_dynamic_secondary90 = 2131100098;

  public static final int m3_ref_palette_dynamic_secondary95 = 2131100099;

  public static final int m3_ref_palette_dynamic_secondary99 = 2131100100;

  public static final int m3_ref_palette_dynamic_tertiary0 = 2131100101;

  public static final int m3_ref_palette_dynamic_tertiary10 = 2131100102;

  public static final int m3_ref_palette_dynamic_tertiary100 = 2131100103;

  public static final int m3_ref_palette_dynamic_tertiary20 = 2131100104;

  public static final int m3_ref_palette_dynamic_tertiary30 = 2131100105;

  public static final int m3_ref_palette_dynamic_tertiary40 = 2131100106;

  public static final int m3_ref_palette_dynamic_tertiary50 = 2131100107;

  public static final int m3_ref_palette_dynamic_tertiary60 = 2131100108;

  public static final int m3_ref_palette_dynamic_tertiary70 = 2131100109;

  public static final int m3_ref_palette_dynamic_tertiary80 = 2131100110;

  public static final int m3_ref_palette_dynamic_tertiary90 = 2131100111;

  public static final int m3_ref_palette_dynamic_tertiary95 = 2131100112;

  public static final int m3_ref_palette_dynamic_tertiary99 = 2131100113;

  /**
   * The error family is not dynamic and has the same 13 tones, 2131100114 to 2131100126.
   */
  public static final int m3_ref_palette_error0 = 2131100114;

  public static final int m3_ref_palette_error10 = 2131100115;

  public static final int m3_ref_palette_error100 = 2131100116;

  public static final int m3_ref_palette_error20 = 2131100117;

  public static final int m3_ref_palette_error30 = 2131100118;

  public static final int m3_ref_palette_error40 = 2131100119;

  public static final int m3_ref_palette_error50 = 2131100120;

  public static final int m3_ref_palette_error60 = 2131100121;

  public static final int m3_ref_palette_error70 = 2131100122;

  public static final int m3_ref_palette_error80 = 2131100123;

  public static final int m3_ref_palette_error90 = 2131100124;

  public static final int m3_ref_palette_error95 = 2131100125;

  public static final int m3_ref_palette_error99 = 2131100126;

  /**
   * The plain neutral family has 24 tones, 2131100127 to 2131100150, matching the dynamic neutral
   * list tone for tone.
   */
  public static final int m3_ref_palette_neutral0 = 2131100127;

  public static final int m3_ref_palette_neutral10 = 2131100128;

  public static final int m3_ref_palette_neutral100 = 2131100129;

  public static final int m3_ref_palette_neutral12 = 2131100130;

  public static final int m3_ref_palette_neutral17 = 2131100131;

  public static final int m3_ref_palette_neutral20 = 2131100132;

  public static final int m3_ref_palette_neutral22 = 2131100133;

  public static final int m3_ref_palette_neutral24 = 2131100134;

  public static final int m3_ref_palette_neutral30 = 2131100135;

  public static final int m3_ref_palette_neutral4 = 2131100136;

  public static final int m3_ref_palette_neutral40 = 2131100137;

  public static final int m3_ref_palette_neutral50 = 2131100138;

  public static final int m3_ref_palette_neutral6 = 2131100139;

  public static final int m3_ref_palette_neutral60 = 2131100140;

  public static final int m3_ref_palette_neutral70 = 2131100141;

  public static final int m3_ref_palette_neutral80 = 2131100142;

  public static final int m3_ref_palette_neutral87 = 2131100143;

  public static final int m3_ref_palette_neutral90 = 2131100144;

  public static final int m3_ref_palette_neutral92 = 2131100145;

  public static final int m3_ref_palette_neutral94 = 2131100146;

  public static final int m3_ref_palette_neutral95 = 2131100147;

  public static final int m3_ref_palette_neutral96 = 2131100148;

  public static final int m3_ref_palette_neutral98 = 2131100149;

  public static final int m3_ref_palette_neutral99 = 2131100150;

  /**
   * Unlike its dynamic counterpart, the plain neutral_variant family has only 13 tones (2131100151
   * to 2131100163). Tones such as 12, 17, 4 or 87 exist for neutral_variant only in the dynamic
   * set.
   */
  public static final int m3_ref_palette_neutral_variant0 = 2131100151;

  public static final int m3_ref_palette_neutral_variant10 = 2131100152;

  public static final int m3_ref_palette_neutral_variant100 = 2131100153;

  public static final int m3_ref_palette_neutral_variant20 = 2131100154;

  public static final int m3_ref_palette_neutral_variant30 = 2131100155;

  public static final int m3_ref_palette_neutral_variant40 = 2131100156;

  public static final int m3_ref_palette_neutral_variant50 = 2131100157;

  public static final int m3_ref_palette_neutral_variant60 = 2131100158;

  public static final int m3_ref_palette_neutral_variant70 = 2131100159;

  public static final int m3_ref_palette_neutral_variant80 = 2131100160;

  public static final int m3_ref_palette_neutral_variant90 = 2131100161;

  public static final int m3_ref_palette_neutral_variant95 = 2131100162;

  public static final int m3_ref_palette_neutral_variant99 = 2131100163;

  /**
   * The primary, secondary and tertiary families follow each other in blocks of 13, starting at
   * 2131100164, 2131100177 and 2131100190.
   */
  public static final int m3_ref_palette_primary0 = 2131100164;

  public static final int m3_ref_palette_primary10 = 2131100165;

  public static final int m3_ref_palette_primary100 = 2131100166;

  public static final int m3_ref_palette_primary20 = 2131100167;

  public static final int m3_ref_palette_primary30 = 2131100168;

  public static final int m3_ref_palette_primary40 = 2131100169;

  public static final int m3_ref_palette_primary50 = 2131100170;

  public static final int m3_ref_palette_primary60 = 2131100171;

  public static final int m3_ref_palette_primary70 = 2131100172;

  public static final int m3_ref_palette_primary80 = 2131100173;

  public static final int m3_ref_palette_primary90 = 2131100174;

  public static final int m3_ref_palette_primary95 = 2131100175;

  public static final int m3_ref_palette_primary99 = 2131100176;

  public static final int m3_ref_palette_secondary0 = 2131100177;

  public static final int m3_ref_palette_secondary10 = 2131100178;

  public static final int m3_ref_palette_secondary100 = 2131100179;

  public static final int m3_ref_palette_secondary20 = 2131100180;

  public static final int m3_ref_palette_secondary30 = 2131100181;

  public static final int m3_ref_palette_secondary40 = 2131100182;

  public static final int m3_ref_palette_secondary50 = 2131100183;

  public static final int m3_ref_palette_secondary60 = 2131100184;

  public static final int m3_ref_palette_secondary70 = 2131100185;

  public static final int m3_ref_palette_secondary80 = 2131100186;

  public static final int m3_ref_palette_secondary90 = 2131100187;

  public static final int m3_ref_palette_secondary95 = 2131100188;

  public static final int m3_ref_palette_secondary99 = 2131100189;

  public static final int m3_ref_palette_tertiary0 = 2131100190;

  public static final int m3_ref_palette_tertiary10 = 2131100191;

  public static final int m3_ref_palette_tertiary100 = 2131100192;

  public static final int m3_ref_palette_tertiary20 = 2131100193;

  public static final int m3_ref_palette_tertiary30 = 2131100194;

  public static final int m3_ref_palette_tertiary40 = 2131100195;

  public static final int m3_ref_palette_tertiary50 = 2131100196;

  public static final int m3_ref_palette_tertiary60 = 2131100197;

  public static final int m3_ref_palette_tertiary70 = 2131100198;

  public static final int m3_ref_palette_tertiary80 = 2131100199;

  public static final int m3_ref_palette_tertiary90 = 2131100200;

  public static final int m3_ref_palette_tertiary95 = 2131100201;

  public static final int m3_ref_palette_tertiary99 = 2131100202;

  /**
   * m3_ref_palette_white is 2131100203, sorted after every tertiary tone because 'w' follows 't'.
   */
  public static final int m3_ref_palette_white = 2131100203;

  public static final int m3_selection_control_ripple_color_selector = 2131100204;

  public static final int m3_simple_item_ripple_color = 2131100205;

  /**
   * The slider fields interleave plain and _legacy names in sort order. For example,
   * active_track_color (2131100206) is followed by active_track_color_legacy (2131100207).
   */
  public static final int m3_slider_active_track_color = 2131100206;

  public static final int m3_slider_active_track_color_legacy = 2131100207;

  public static final int m3_slider_halo_color_legacy = 2131100208;

  public static final int m3_slider_inactive_track_color = 2131100209;

  public static final int m3_slider_inactive_track_color_legacy = 2131100210;

  public static final int m3_slider_thumb_color = 2131100211;

  public static final int m3_slider_thumb_color_legacy = 2131100212;

  public static final int m3_switch_thumb_tint = 2131100213;

  public static final int m3_switch_track_tint = 2131100214;

  /**
   * The m3_sys_color_dark set has 34 roles, from background at 2131100215 to tertiary_container at
   * 2131100248. The dynamic_dark, dynamic_light and light sets repeat the same 34 suffixes in the
   * same order.
   */
  public static final int m3_sys_color_dark_background = 2131100215;

  public static final int m3_sys_color_dark_error = 2131100216;

  public static final int m3_sys_color_dark_error_container = 2131100217;

  public static final int m3_sys_color_dark_inverse_on_surface = 2131100218;

  public static final int m3_sys_color_dark_inverse_primary = 2131100219;

  public static final int m3_sys_color_dark_inverse_surface = 2131100220;

  public static final int m3_sys_color_dark_on_background = 2131100221;

  public static final int m3_sys_color_dark_on_error = 2131100222;

  public static final int m3_sys_color_dark_on_error_container = 2131100223;

  public static final int m3_sys_color_dark_on_primary = 2131100224;

  public static final int m3_sys_color_dark_on_primary_container = 2131100225;

  public static final int m3_sys_color_dark_on_secondary = 2131100226;

  public static final int m3_sys_color_dark_on_secondary_container = 2131100227;

  public static final int m3_sys_color_dark_on_surface = 2131100228;

  public static final int m3_sys_color_dark_on_surface_variant = 2131100229;

  public static final int m3_sys_color_dark_on_tertiary = 2131100230;

  public static final int m3_sys_color_dark_on_tertiary_container = 2131100231;

  public static final int m3_sys_color_dark_outline = 2131100232;

  public static final int m3_sys_color_dark_outline_variant = 2131100233;

  /**
   * m3_sys_color_dark_primary is 2131100234. Because the four 34-role sets share one suffix order,
   * dynamic_dark_primary is 34 higher (2131100268), dynamic_light_primary is 68 higher
   * (2131100302), and light_primary is 114 higher (2131100348). These offsets come only from sort
   * order.
   */
  public static final int m3_sys_color_dark_primary = 2131100234;

  public static final int m3_sys_color_dark_primary_container = 2131100235;

  public static final int m3_sys_color_dark_secondary = 2131100236;

  public static final int m3_sys_color_dark_secondary_container = 2131100237;

  public static final int m3_sys_color_dark_surface = 2131100238;

  public static final int m3_sys_color_dark_surface_bright = 2131100239;

  public static final int m3_sys_color_dark_surface_container = 2131100240;

  public static final int m3_sys_color_dark_surface_container_high = 2131100241;

  public static final int m3_sys_color_dark_surface_container_highest = 2131100242;

  public static final int m3_sys_color_dark_surface_container_low = 2131100243;

  public static final int m3_sys_color_dark_surface_container_lowest = 2131100244;

  public static final int m3_sys_color_dark_surface_dim = 2131100245;

  public static final int m3_sys_color_dark_surface_variant = 2131100246;

  public static final int m3_sys_color_dark_tertiary = 2131100247;

  public static final int m3_sys_color_dark_tertiary_container = 2131100248;

  /**
   * The dynamic_dark set holds 2131100249 to 2131100282 and sorts after the plain dark set because
   * "dark" precedes "dynamic".
   */
  public static final int m3_sys_color_dynamic_dark_background = 2131100249;

  public static final int m3_sys_color_dynamic_dark_error = 2131100250;

  public static final int m3_sys_color_dynamic_dark_error_container = 2131100251;

  public static final int m3_sys_color_dynamic_dark_inverse_on_surface = 2131100252;

  public static final int m3_sys_color_dynamic_dark_inverse_primary = 2131100253;

  public static final int m3_sys_color_dynamic_dark_inverse_surface = 2131100254;

  public static final int m3_sys_color_dynamic_dark_on_background = 2131100255;

  public static final int m3_sys_color_dynamic_dark_on_error = 2131100256;

  public static final int m3_sys_color_dynamic_dark_on_error_container = 2131100257;

  public static final int m3_sys_color_dynamic_dark_on_primary = 2131100258;

  public static final int m3_sys_color_dynamic_dark_on_primary_container = 2131100259;

  public static final int m3_sys_color_dynamic_dark_on_secondary = 2131100260;

  public static final int m3_sys_color_dynamic_dark_on_secondary_container = 2131100261;

  public static final int m3_sys_color_dynamic_dark_on_surface = 2131100262;

  public static final int m3_sys_color_dynamic_dark_on_surface_variant = 2131100263;

  public static final int m3_sys_color_dynamic_dark_on_tertiary = 2131100264;

  public static final int m3_sys_color_dynamic_dark_on_tertiary_container = 2131100265;

  public static final int m3_sys_color_dynamic_dark_outline = 2131100266;

  public static final int m3_sys_color_dynamic_dark_outline_variant = 2131100267;

  public static final int m3_sys_color_dynamic_dark_primary = 2131100268;

  public static final int m3_sys_color_dynamic_dark_primary_container = 2131100269;

  public static final int m3_sys_color_dynamic_dark_secondary = 2131100270;

  public static final int m3_sys_color_dynamic_dark_secondary_container = 2131100271;

  public static final int m3_sys_color_dynamic_dark_surface = 2131100272;

  public static final int m3_sys_color_dynamic_dark_surface_bright = 2131100273;

  public static final int m3_sys_color_dynamic_dark_surface_container = 2131100274;

  public static final int m3_sys_color_dynamic_dark_surface_container_high = 2131100275;

  public static final int m3_sys_color_dynamic_dark_surface_container_highest = 2131100276;

  public static final int m3_sys_color_dynamic_dark_surface_container_low = 2131100277;

  public static final int m3_sys_color_dynamic_dark_surface_container_lowest = 2131100278;

  public static final int m3_sys_color_dynamic_dark_surface_dim = 2131100279;

  public static final int m3_sys_color_dynamic_dark_surface_variant = 2131100280;

  public static final int m3_sys_color_dynamic_dark_tertiary = 2131100281;

  public static final int m3_sys_color_dynamic_dark_tertiary_container = 2131100282;

  /**
   * The dynamic_light set holds 2131100283 to 2131100316. The twelve dynamic fixed-color fields
   * follow it, because "light" sorts before "on" and "primary".
   */
  public static final int m3_sys_color_dynamic_light_background = 2131100283;

  public static final int m3_sys_color_dynamic_light_error = 2131100284;

  public static final int m3_sys_color_dynamic_light_error_container = 2131100285;

  public static final int m3_sys_color_dynamic_light_inverse_on_surface = 2131100286;

  public static final int m3_sys_color_dynamic_light_inverse_primary = 2131100287;

  public static final int m3_sys_color_dynamic_light_inverse_surface = 2131100288;

  public static final int m3_sys_color_dynamic_light_on_background = 2131100289;

  public static final int m3_sys_color_dynamic_light_on_error = 2131100290;

  public static final int m3_sys_color_dynamic_light_on_error_container = 2131100291;

  public static final int m3_sys_color_dynamic_light_on_primary = 2131100292;

  public static final int m3_sys_color_dynamic_light_on_primary_container = 2131100293;

  public static final int m3_sys_color_dynamic_light_on_secondary = 2131100294;

  public static final int m3_sys_color_dynamic_light_on_secondary_container = 2131100295;

  public static final int m3_sys_color_dynamic_light_on_surface = 2131100296;

  public static final int m3_sys_color_dynamic_light_on_surface_variant = 2131100297;

  public static final int m3_sys_color_dynamic_light_on_tertiary = 2131100298;

  public static final int m3_sys_color_dynamic_light_on_tertiary_container = 2131100299;

  public static final int m3_sys_color_dynamic_light_outline = 2131100300;

  public static final int m3_sys_color_dynamic_light_outline_variant = 2131100301;

  public static final int m3_sys_color_dynamic_light_primary = 2131100302;

  public static final int m3_sys_color_dynamic_light_primary_container = 2131100303;

  public static final int m3_sys_color_dynamic_light_secondary = 2131100304;

  public static final int m3_sys_color_dynamic_light_secondary_container = 2131100305;

  public static final int m3_sys_color_dynamic_light_surface = 2131100306;

  public static final int m3_sys_color_dynamic_light_surface_bright = 2131100307;

  public static final int m3_sys_color_dynamic_light_surface_container = 2131100308;

  public static final int m3_sys_color_dynamic_light_surface_container_high = 2131100309;

  public static final int m3_sys_color_dynamic_light_surface_container_highest = 2131100310;

  public static final int m3_sys_color_dynamic_light_surface_container_low = 2131100311;

  public static final int m3_sys_color_dynamic_light_surface_container_lowest = 2131100312;

  public static final int m3_sys_color_dynamic_light_surface_dim = 2131100313;

  public static final int m3_sys_color_dynamic_light_surface_variant = 2131100314;

  public static final int m3_sys_color_dynamic_light_tertiary = 2131100315;

  public static final int m3_sys_color_dynamic_light_tertiary_container = 2131100316;

  /**
   * The dynamic fixed fields (2131100317 to 2131100328) list the six on_*_fixed names before the
   * six *_fixed and *_fixed_dim names, since 'o' sorts before 'p', 's' and 't'.
   */
  public static final int m3_sys_color_dynamic_on_primary_fixed = 2131100317;

  public static final int m3_sys_color_dynamic_on_primary_fixed_variant = 2131100318;

  public static final int m3_sys_color_dynamic_on_secondary_fixed = 2131100319;

  public static final int m3_sys_color_dynamic_on_secondary_fixed_variant = 2131100320;

  public static final int m3_sys_color_dynamic_on_tertiary_fixed = 2131100321;

  public static final int m3_sys_color_dynamic_on_tertiary_fixed_variant = 2131100322;

  public static final int m3_sys_color_dynamic_primary_fixed = 2131100323;

  public static final int m3_sys_color_dynamic_primary_fixed_dim = 2131100324;

  public static final int m3_sys_color_dynamic_secondary_fixed = 2131100325;

  public static final int m3_sys_color_dynamic_secondary_fixed_dim = 2131100326;

  public static final int m3_sys_color_dynamic_tertiary_fixed = 2131100327;

  public static final int m3_sys_color_dynamic_tertiary_fixed_dim = 2131100328;

  /**
   * The plain light set begins at 2131100329. It is separated from the plain dark set by the
   * dynamic sets, because "dynamic" sorts between "dark" and "light".
   */
  public static final int m3_sys_color_light_background = 2131100329;

  public static final int m3_sys_color_light_error = 2131100330;

  public static final int m3_sys_color_light_error_container = 2131100331;

  public static final int m3_sys_color_light_inverse_on_surface = 2131100332;

  public static final int m3_sys_color_light_inverse_primary = 2131100333;

  public static final int m3_sys_color_light_inverse_surface = 2131100334;

  public static final int m3_sys_color_light_on_background = 2131100335;

  public static final int m3_sys_color_light_on_error = 2131100336;

  public static final int m3_sys_color_light_on_error_container = 2131100337;

  public static final int m3_sys_color_light_on_primary = 2131100338;

  public static final int m3_sys_color_light_on_primary_container = 2131100339;

  public static final int m3_sys_color_light_on_secondary = 2131100340;

  public static final int m3_sys_color_light_on_secondary_container = 2131100341;

  public static final int m3_sys_color_light_on_surface = 2131100342;

  public static final int m3_sys_color_light_on_surface_variant = 2131100343;

  public static final int m3_sys_color_light_on_tertiary = 2131100344;

  public static final int m3_sys_color_light_on_tertiary_container = 2131100345;

  public static final int m3_sys_color_light_outline = 2131100346;

  public static final int m3_sys_color_light_outline_variant = 2131100347;

  public static final int m3_sys_color_light_primary = 2131100348;

  public static final int m3_sys_color_light_primary_container = 2131100349;

  public static final int m3_sys_color_light_secondary = 2131100350;

  public static final int m3_sys_color_light_secondary_container = 2131100351;

  public static final int m3_sys_color_light_surface = 2131100352;

  public static final int m3_sys_color_light_surface_bright = 2131100353;

  public static final int m3_sys_color_light_surface_container = 2131100354;

  public static final int m3_sys_color_light_surface_container_high = 2131100355;

  public static final int m3_sys_color_light_surface_container_highest = 2131100356;

  public static final int m3_sys_color_light_surface_container_low = 2131100357;

  public static final int m3_sys_color_light_surface_container_lowest = 2131100358;

  public static final int m3_sys_color_light_surface_dim = 2131100359;

  public static final int m3_sys_color_light_surface_variant = 2131100360;

  public static final int m3_sys_color_light_tertiary = 2131100361;

  public static final int m3_sys_color_light_tertiary_container = 2131100362;

  /**
   * The plain fixed fields repeat the twelve dynamic fixed names at 2131100363 to 2131100374, each
   * 46 above its dynamic twin. For example, on_primary_fixed is 2131100363 against 2131100317.
   */
  public static final int m3_sys_color_on_primary_fixed = 2131100363;

  public static final int m3_sys_color_on_primary_fixed_variant = 2131100364;

  public static final int m3_sys_color_on_secondary_fixed = 2131100365;

  public static final int m3_sys_color_on_secondary_fixed_variant = 2131100366;

  public static final int m3_sys_color_on_tertiary_fixed = 2131100367;

  public static final int m3_sys_color_on_tertiary_fixed_variant = 2131100368;

  public static final int m3_sys_color_primary_fixed = 2131100369;

  public static final int m3_sys_color_primary_fixed_dim = 2131100370;

  public static final int m3_sys_color_secondary_fixed = 2131100371;

  public static final int m3_sys_color_secondary_fixed_dim = 2131100372;

  public static final int m3_sys_color_tertiary_fixed = 2131100373;

  public static final int m3_sys_color_tertiary_fixed_dim = 2131100374;

  /**
   * Each tabs field is followed by its _secondary variant on the next value, for example
   * icon_color at 2131100375 and icon_color_secondary at 2131100376.
   */
  public static final int m3_tabs_icon_color = 2131100375;

  public static final int m3_tabs_icon_color_secondary = 2131100376;

  public static final int m3_tabs_ripple_color = 2131100377;

  public static final int m3_tabs_ripple_color_secondary = 2131100378;

  public static final int m3_tabs_text_color = 2131100379;

  public static final int m3_tabs_text_color_secondary = 2131100380;

  public static final int m3_text_button_background_color_selector = 2131100381;

  public static final int m3_text_button_foreground_color_selector = 2131100382;

  public static final int m3_text_button_ripple_color_selector = 2131100383;

  /**
   * Five textfield fields hold 2131100384 to 2131100388, in the order filled_background,
   * indicator_text, input_text, label, stroke.
   */
  public static final int m3_textfield_filled_background_color = 2131100384;

  public static final int m3_textfield_indicator_text_color = 2131100385;

  public static final int m3_textfield_input_text_color = 2131100386;

  public static final int m3_textfield_label_color = 2131100387;

  public static final int m3_textfield_stroke_color = 2131100388;

  /**
   * The ten timepicker fields run from 2131100389 to 2131100398. The m3_ range then closes at
   * 2131100399.
   */
  public static final int m3_timepicker_button_background_color = 2131100389;

  public static final int m3_timepicker_button_ripple_color = 2131100390;

  public static final int m3_timepicker_button_text_color = 2131100391;

  public static final int m3_timepicker_clock_text_color = 2131100392;

  public static final int m3_timepicker_display_background_color = 2131100393;

  public static final int m3_timepicker_display_ripple_color = 2131100394;

  public static final int m3_timepicker_display_text_color = 2131100395;

  public static final int m3_timepicker_secondary_text_button_ripple_color = 2131100396;

  public static final int m3_timepicker_secondary_text_button_text_color = 2131100397;

  public static final int m3_timepicker_time_input_stroke_color = 2131100398;

  public static final int m3_tonal_button_ripple_color_selector = 2131100399;

  /**
   * The material_ group starts at 2131100403. No field here holds 2131100400 to 2131100402.
   */
  public static final int material_blue_grey_800 = 2131100403;

  public static final int material_blue_grey_900 = 2131100404;

  public static final int material_blue_grey_950 = 2131100405;

  public static final int material_cursor_color = 2131100406;

  public static final int material_deep_teal_200 = 2131100407;

  public static final int material_deep_teal_500 = 2131100408;

  public static final int material_divider_color = 2131100409;

  /**
   * The material_dynamic_color set covers error, error_container, on_error and on_error_container,
   * for dark (2131100410 to 2131100413) and then light (2131100414 to 2131100417).
   */
  public static final int material_dynamic_color_dark_error = 2131100410;

  public static final int material_dynamic_color_dark_error_container = 2131100411;

  public static final int material_dynamic_color_dark_on_error = 2131100412;

  public static final int material_dynamic_color_dark_on_error_container = 2131100413;

  public static final int material_dynamic_color_light_error = 2131100414;

  public static final int material_dynamic_color_light_error_container = 2131100415;

  public static final int material_dynamic_color_light_on_error = 2131100416;

  public static final int material_dynamic_color_light_on_error_container = 2131100417;

  /**
   * The material_dynamic tone families have 13 tones each, like the m3 dynamic primary set. This
   * holds even for neutral, so material_dynamic_neutral12 does not exist, unlike
   * m3_ref_palette_dynamic_neutral12.
   */
  public static final int material_dynamic_neutral0 = 2131100418;

  public static final int material_dynamic_neutral10 = 2131100419;

  public static final int material_dynamic_neutral100 = 2131100420;

  public static final int material_dynamic_neutral20 = 2131100421;

  public static final int material_dynamic_neutral30 = 2131100422;

  public static final int material_dynamic_neutral40 = 2131100423;

  public static final int material_dynamic_neutral50 = 2131100424;

  public static final int material_dynamic_neutral60 = 2131100425;

  public static final int material_dynamic_neutral70 = 2131100426;

  public static final int material_dynamic_neutral80 = 2131100427;

  public static final int material_dynamic_neutral90 = 2131100428;

  public static final int material_dynamic_neutral95 = 2131100429;

  public static final int material_dynamic_neutral99 = 2131100430;

  public static final int material_dynamic_neutral_variant0 = 2131100431;

  public static final int material_dynamic_neutral_variant10 = 2131100432;

  public static final int material_dynamic_neutral_variant100 = 2131100433;

  public static final int material_dynamic_neutral_variant20 = 2131100434;

  public static final int material_dynamic_neutral_variant30 = 2131100435;

  public static final int material_dynamic_neutral_variant40 = 2131100436;

  public static final int material_dynamic_neutral_variant50 = 2131100437;

  public static final int material_dynamic_neutral_variant60 = 2131100438;

  public static final int material_dynamic_neutral_variant70 = 2131100439;

  public static final int material_dynamic_neutral_variant80 = 2131100440;

  public static final int material_dynamic_neutral_variant90 = 2131100441;

  public static final int material_dynamic_neutral_variant95 = 2131100442;

  public static final int material_dynamic_neutral_variant99 = 2131100443;

  public static final int material_dynamic_primary0 = 2131100444;

  public static final int material_dynamic_primary10 = 2131100445;

  public static final int material_dynamic_primary100 = 2131100446;

  public static final int material_dynamic_primary20 = 2131100447;

  public static final int material_dynamic_primary30 = 2131100448;

  public static final int material_dynamic_primary40 = 2131100449;

  public static final int material_dynamic_primary50 = 2131100450;

  public static final int material_dynamic_primary60 = 2131100451;

  public static final int material_dynamic_primary70 = 2131100452;

  public static final int material_dynamic_primary80 = 2131100453;

  public static final int material_dynamic_primary90 = 2131100454;

  public static final int material_dynamic_primary95 = 2131100455;

  public static final int material_dynamic_primary99 = 2131100456;

  public static final int material_dynamic_secondary0 = 2131100457;

  public static final int material_dynamic_secondary10 = 2131100458;

  public static final int material_dynamic_secondary100 = 2131100459;

  public static final int material_dynamic_secondary20 = 2131100460;

  public static final int material_dynamic_secondary30 = 2131100461;

  public static final int material_dynamic_secondary40 = 2131100462;

  public static final int material_dynamic_secondary50 = 2131100463;

  public static final int material_dynamic_secondary60 = 2131100464;

  public static final int material_dynamic_secondary70 = 2131100465;

  public static final int material_dynamic_secondary80 = 2131100466;

  public static final int material_dynamic_secondary90 = 2131100467;

  public static final int material_dynamic_secondary95 = 2131100468;

  public static final int material_dynamic_secondary99 = 2131100469;

  public static final int material_dynamic_tertiary0 = 2131100470;

  public static final int material_dynamic_tertiary10 = 2131100471;

  public static final int material_dynamic_tertiary100 = 2131100472;

  public static final int material_dynamic_tertiary20 = 2131100473;

  public static final int material_dynamic_tertiary30 = 2131100474;

  public static final int material_dynamic_tertiary40 = 2131100475;

  public static final int material_dynamic_tertiary50 = 2131100476;

  public static final int material_dynamic_tertiary60 = 2131100477;

  public static final int material_dynamic_tertiary70 = 2131100478;

  public static final int material_dynamic_tertiary80 = 2131100479;

  public static final int material_dynamic_tertiary90 = 2131100480;

  public static final int material_dynamic_tertiary95 = 2131100481;

  public static final int material_dynamic_tertiary99 = 2131100482;

  /**
   * The material_grey suffixes sort as text. 100 and 300 come first (2131100483, 2131100484), then
   * 50 (2131100485), then 600, 800, 850 and 900.
   */
  public static final int material_grey_100 = 2131100483;

  public static final int material_grey_300 = 2131100484;

  public static final int material_grey_50 = 2131100485;

  public static final int material_grey_600 = 2131100486;

  public static final int material_grey_800 = 2131100487;

  public static final int material_grey_850 = 2131100488;

  public static final int material_grey_900 = 2131100489;

  /**
   * The four material_harmonized_color error fields hold 2131100490 to 2131100493 and follow the
   * same four-role suffix order as the material_dynamic_color sets.
   */
  public static final int material_harmonized_color_error = 2131100490;

  public static final int material_harmonized_color_error_container = 2131100491;

  public static final int material_harmonized_color_on_error = 2131100492;

  public static final int material_harmonized_color_on_error_container = 2131100493;

  /**
   * The on_background, on_primary and on_surface triples each list disabled, emphasis_high_type
   * and emphasis_medium in that order. on_surface adds a fourth entry, stroke, at 2131100503.
   */
  public static final int material_on_background_disabled = 2131100494;

  public static final int material_on_background_emphasis_high_type = 2131100495;

  public static final int material_on_background_emphasis_medium = 2131100496;

  public static final int material_on_primary_disabled = 2131100497;

  public static final int material_on_primary_emphasis_high_type = 2131100498;

  public static final int material_on_primary_emphasis_medium = 2131100499;

  public static final int material_on_surface_disabled = 2131100500;

  public static final int material_on_surface_emphasis_high_type = 2131100501;

  public static final int material_on_surface_emphasis_medium = 2131100502;

  public static final int material_on_surface_stroke = 2131100503;

  /**
   * material_personalized__highlighted_text, with its doubled underscore, is 2131100504 and sorts
   * before every material_personalized_color name. The underscore character comes before the
   * letter 'c'. The single-underscore spelling does not exist here.
   */
  public static final int material_personalized__highlighted_text = 2131100504;

  public static final int material_personalized__highlighted_text_inverse = 2131100505;

  /**
   * The material_personalized_color fields run from 2131100506 to 2131100551. Roles such as
   * surface_container_high and surface_container_highest sit on consecutive values because the
   * longer name extends the shorter.
   */
  public static final int material_personalized_color_background = 2131100506;

  public static final int material_personalized_color_control_activated = 2131100507;

  public static final int material_personalized_color_control_highlight = 2131100508;

  public static final int material_personalized_color_control_normal = 2131100509;

  public static final int material_personalized_color_error = 2131100510;

  public static final int material_personalized_color_error_container = 2131100511;

  public static final int material_personalized_color_on_background = 2131100512;

  public static final int material_personalized_color_on_error = 2131100513;

  public static final int material_personalized_color_on_error_container = 2131100514;

  public static final int material_personalized_color_on_primary = 2131100515;

  public static final int material_personalized_color_on_primary_container = 2131100516;

  public static final int material_personalized_color_on_secondary = 2131100517;

  public static final int material_personalized_color_on_secondary_container = 2131100518;

  public static final int material_personalized_color_on_surface = 2131100519;

  public static final int material_personalized_color_on_surface_inverse = 2131100520;

  public static final int material_personalized_color_on_surface_variant = 2131100521;

  public static final int material_personalized_color_on_tertiary = 2131100522;

  public static final int material_personalized_color_on_tertiary_container = 2131100523;

  public static final int material_personalized_color_outline = 2131100524;

  public static final int material_personalized_color_outline_variant = 2131100525;

  public static final int material_personalized_color_primary = 2131100526;

  public static final int material_personalized_color_primary_container = 2131100527;

  public static final int material_personalized_color_primary_inverse = 2131100528;

  public static final int material_personalized_color_primary_text = 2131100529;

  public static final int material_personalized_color_primary_text_inverse = 2131100530;

  public static final int material_personalized_color_secondary = 2131100531;

  public static final int material_personalized_color_secondary_container = 2131100532;

  public static final int material_personalized_color_secondary_text = 2131100533;

  public static final int material_personalized_color_secondary_text_inverse = 2131100534;

  public static final int material_personalized_color_surface = 2131100535;

  public static final int material_personalized_color_surface_bright = 2131100536;

  public static final int material_personalized_color_surface_container = 2131100537;

  public static final int material_personalized_color_surface_container_high = 2131100538;

  public static final int material_personalized_color_surface_container_highest = 2131100539;

  public static final int material_personalized_color_surface_container_low = 2131100540;

  public static final int material_personalized_color_surface_container_lowest = 2131100541;

  public static final int material_personalized_color_surface_dim = 2131100542;

  public static final int material_personalized_color_surface_inverse = 2131100543;

  public static final int material_personalized_color_surface_variant = 2131100544;

  public static final int material_personalized_color_tertiary = 2131100545;

  public static final int material_personalized_color_tertiary_container = 2131100546;

  public static final int material_personalized_color_text_hint_foreground_inverse = 2131100547;

  public static final int material_personalized_color_text_primary_inverse = 2131100548;

  public static final int material_personalized_color_text_primary_inverse_disable_only = 2131100549;

  public static final int material_personalized_color_text_secondary_and_tertiary_inverse = 2131100550;

  /**
   * The declaration spans two lines because of its length. It is still a single constant,
   * 2131100551, the last material_personalized_color name.
   */
  public static final int material_personalized_color_text_secondary_and_tertiary_inverse_disabled =
      2131100551;

  /**
   * These four material_personalized fields sort after the _color set because "hint" and "primary"
   * follow "color". They hold 2131100552 to 2131100555.
   */
  public static final int material_personalized_hint_foreground = 2131100552;

  public static final int material_personalized_hint_foreground_inverse = 2131100553;

  public static final int material_personalized_primary_inverse_text_disable_only = 2131100554;

  public static final int material_personalized_primary_text_disable_only = 2131100555;

  /**
   * The material_slider fields pair active and inactive tick marks and tracks, with halo and thumb
   * between and after, at 2131100556 to 2131100561.
   */
  public static final int material_slider_active_tick_marks_color = 2131100556;

  public static final int material_slider_active_track_color = 2131100557;

  public static final int material_slider_halo_color = 2131100558;

  public static final int material_slider_inactive_tick_marks_color = 2131100559;

  public static final int material_slider_inactive_track_color = 2131100560;

  public static final int material_slider_thumb_color = 2131100561;

  /**
   * Five material_timepicker fields end the material_ group at 2131100566. No field holds
   * 2131100567 to 2131100593 before mtrl_btn_bg_color_selector.
   */
  public static final int material_timepicker_button_background = 2131100562;

  public static final int material_timepicker_button_stroke = 2131100563;

  public static final int material_timepicker_clock_text_color = 2131100564;

  public static final int material_timepicker_clockface = 2131100565;

  public static final int material_timepicker_modebutton_tint = 2131100566;

  /**
   * The mtrl_ group runs from 2131100594 to 2131100648. Names containing "_color_selector" and
   * plain "_color" forms are separate fields.
   */
  public static final int mtrl_btn_bg_color_selector = 2131100594;

  public static final int mtrl_btn_ripple_color = 2131100595;

  public static final int mtrl_btn_stroke_color_selector = 2131100596;

  public static final int mtrl_btn_text_btn_bg_color_selector = 2131100597;

  public static final int mtrl_btn_text_btn_ripple_color = 2131100598;

  public static final int mtrl_btn_text_color_disabled = 2131100599;

  public static final int mtrl_btn_text_color_selector = 2131100600;

  public static final int mtrl_btn_transparent_bg_color = 2131100601;

  public static final int mtrl_calendar_item_stroke_color = 2131100602;

  public static final int mtrl_calendar_selected_range = 2131100603;

  public static final int mtrl_card_view_foreground = 2131100604;

  public static final int mtrl_card_view_ripple = 2131100605;

  public static final int mtrl_chip_background_color = 2131100606;

  public static final int mtrl_chip_close_icon_tint = 2131100607;

  public static final int mtrl_chip_surface_color = 2131100608;

  public static final int mtrl_chip_text_color = 2131100609;

  public static final int mtrl_choice_chip_background_color = 2131100610;

  public static final int mtrl_choice_chip_ripple_color = 2131100611;

  public static final int mtrl_choice_chip_text_color = 2131100612;

  /**
   * mtrl_error is 2131100613, separate from design_error (2131099888) and from every error-named
   * m3_ field.
   */
  public static final int mtrl_error = 2131100613;

  public static final int mtrl_fab_bg_color_selector = 2131100614;

  public static final int mtrl_fab_icon_text_color_selector = 2131100615;

  public static final int mtrl_fab_ripple_color = 2131100616;

  public static final int mtrl_filled_background_color = 2131100617;

  public static final int mtrl_filled_icon_tint = 2131100618;

  public static final int mtrl_filled_stroke_color = 2131100619;

  public static final int mtrl_indicator_text_color = 2131100620;

  /**
   * The navigation_bar fields list colored variants first because "colored" sorts before "item"
   * and "ripple". They hold 2131100621 to 2131100624.
   */
  public static final int mtrl_navigation_bar_colored_item_tint = 2131100621;

  public static final int mtrl_navigation_bar_colored_ripple_color = 2131100622;

  public static final int mtrl_navigation_bar_item_tint = 2131100623;

  public static final int mtrl_navigation_bar_ripple_color = 2131100624;

  public static final int mtrl_navigation_item_background_color = 2131100625;

  public static final int mtrl_navigation_item_icon_tint = 2131100626;

  public static final int mtrl_navigation_item_text_color = 2131100627;

  public static final int mtrl_on_primary_text_btn_text_color_selector = 2131100628;

  public static final int mtrl_on_surface_ripple_color = 2131100629;

  public static final int mtrl_outlined_icon_tint = 2131100630;

  public static final int mtrl_outlined_stroke_color = 2131100631;

  public static final int mtrl_popupmenu_overlay_color = 2131100632;

  public static final int mtrl_scrim_color = 2131100633;

  /**
   * The four mtrl_switch fields cover thumb_icon, thumb, track_decoration and track tints at
   * 2131100634 to 2131100637.
   */
  public static final int mtrl_switch_thumb_icon_tint = 2131100634;

  public static final int mtrl_switch_thumb_tint = 2131100635;

  public static final int mtrl_switch_track_decoration_tint = 2131100636;

  public static final int mtrl_switch_track_tint = 2131100637;

  public static final int mtrl_tabs_colored_ripple_color = 2131100638;

  public static final int mtrl_tabs_icon_color_selector = 2131100639;

  public static final int mtrl_tabs_icon_color_selector_colored = 2131100640;

  public static final int mtrl_tabs_legacy_text_color_selector = 2131100641;

  public static final int mtrl_tabs_ripple_color = 2131100642;

  public static final int mtrl_text_btn_text_color_selector = 2131100643;

  /**
   * Five mtrl_textinput fields close the mtrl_ group at 2131100648.
   * notification_action_color_filter then skips to 2131100650.
   */
  public static final int mtrl_textinput_default_box_stroke_color = 2131100644;

  public static final int mtrl_textinput_disabled_color = 2131100645;

  public static final int mtrl_textinput_filled_box_default_background_color = 2131100646;

  public static final int mtrl_textinput_focused_box_stroke_color = 2131100647;

  public static final int mtrl_textinput_hovered_box_stroke_color = 2131100648;

  /**
   * The two notification fields are 2131100650 and 2131100651. 2131100652 belongs to no field
   * here.
   */
  public static final int notification_action_color_filter = 2131100650;

  public static final int notification_icon_bg_color = 2131100651;

  /**
   * The two people_app fields hold 2131100653 and 2131100654. The next field jumps ten values
   * higher.
   */
  public static final int people_app_status_bar_color = 2131100653;

  public static final int people_app_theme_color = 2131100654;

  /**
   * This field holds 2131100664 and is followed by a gap up to primary_dark_material_dark at
   * 2131100668.
   */
  public static final int pressed_maas360 = 2131100664;

  /**
   * The four primary material fields order dark variants before plain ones,
   * primary_dark_material_dark and light at 2131100668 and 2131100669, then primary_material_dark
   * and light at 2131100670 and 2131100671.
   */
  public static final int primary_dark_material_dark = 2131100668;

  public static final int primary_dark_material_light = 2131100669;

  public static final int primary_material_dark = 2131100670;

  public static final int primary_material_light = 2131100671;

  /**
   * primary_text_default_material_dark (2131100674) is separate from
   * PRIMARY_TEXT_DEFAULT_MATERIAL_DARK (2131099681). Only the letter case tells them apart.
   */
  public static final int primary_text_default_material_dark = 2131100674;

  public static final int primary_text_default_material_light = 2131100675;

  public static final int primary_text_disabled_material_dark = 2131100676;

  public static final int primary_text_disabled_material_light = 2131100677;

  /**
   * Lowercase red is 2131100685, separate from RED at 2131099683.
   */
  public static final int red = 2131100685;

  public static final int ripple_material_dark = 2131100686;

  public static final int ripple_material_light = 2131100687;

  /**
   * The secondary_text fields pair default and disabled, in dark and light, at 2131100689 to
   * 2131100692.
   */
  public static final int secondary_text_default_material_dark = 2131100689;

  public static final int secondary_text_default_material_light = 2131100690;

  public static final int secondary_text_disabled_material_dark = 2131100691;

  public static final int secondary_text_disabled_material_light = 2131100692;

  /**
   * Six switch_thumb fields cover disabled, plain and normal, each in dark and light, at
   * 2131100707 to 2131100712.
   */
  public static final int switch_thumb_disabled_material_dark = 2131100707;

  public static final int switch_thumb_disabled_material_light = 2131100708;

  public static final int switch_thumb_material_dark = 2131100709;

  public static final int switch_thumb_material_light = 2131100710;

  public static final int switch_thumb_normal_material_dark = 2131100711;

  public static final int switch_thumb_normal_material_light = 2131100712;

  /**
   * The text_ colors run from 2131100723 to 2131100727. Each _inverse form sits one above its
   * base, for example text_primary_color and text_primary_color_inverse at 2131100724 and
   * 2131100725.
   */
  public static final int text_disabled_color = 2131100723;

  public static final int text_primary_color = 2131100724;

  public static final int text_primary_color_inverse = 2131100725;

  public static final int text_secondary_color = 2131100726;

  public static final int text_secondary_color_inverse = 2131100727;

  /**
   * text_ternary_color is 2131100729, leaving 2131100728 unheld after
   * text_secondary_color_inverse.
   */
  public static final int text_ternary_color = 2131100729;

  /**
   * tooltip_background_dark and light are 2131100731 and 2131100732.
   */
  public static final int tooltip_background_dark = 2131100731;

  public static final int tooltip_background_light = 2131100732;

  /**
   * Lowercase white is 2131100739, separate from WHITE (2131099689) and from m3_ref_palette_white.
   */
  public static final int white = 2131100739;

  /**
   * yellow is the last and largest value, 2131100746, still below the int maximum of 2147483647.
   * It is separate from YELLOW at 2131099691 and from DARK_YELLOW.
   */
  public static final int yellow = 2131100746;
}
