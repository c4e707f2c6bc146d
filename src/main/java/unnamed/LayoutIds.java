/*
 * Holds layout identifiers as int constants, one per layout name, for code that refers to layouts
 * by number rather than by name.
 */
package unnamed;

/**
 * As static final ints with constant initialisers, these values are copied into calling code at
 * compile time, so changing one means rebuilding every user. Each name has its own value, and no
 * value repeats.
 */
public final class LayoutIds {
  /**
   * The first 28 entries run one apart from 2131558400 to 2131558427, in alphabetical order of
   * name.
   */
  public static final int abc_action_bar_title_item = 2131558400;
  public static final int abc_action_bar_up_container = 2131558401;
  public static final int abc_action_menu_item_layout = 2131558402;
  public static final int abc_action_menu_layout = 2131558403;
  public static final int abc_action_mode_bar = 2131558404;
  public static final int abc_action_mode_close_item_material = 2131558405;
  public static final int abc_activity_chooser_view = 2131558406;
  public static final int abc_activity_chooser_view_list_item = 2131558407;
  public static final int abc_alert_dialog_button_bar_material = 2131558408;
  public static final int abc_alert_dialog_material = 2131558409;
  public static final int abc_alert_dialog_title_material = 2131558410;
  public static final int abc_cascading_menu_item_layout = 2131558411;
  public static final int abc_dialog_title_material = 2131558412;
  public static final int abc_expanded_menu_layout = 2131558413;
  public static final int abc_list_menu_item_checkbox = 2131558414;
  public static final int abc_list_menu_item_icon = 2131558415;
  public static final int abc_list_menu_item_layout = 2131558416;
  public static final int abc_list_menu_item_radio = 2131558417;
  public static final int abc_popup_menu_header_item_layout = 2131558418;
  public static final int abc_popup_menu_item_layout = 2131558419;
  public static final int abc_screen_content_include = 2131558420;
  public static final int abc_screen_simple = 2131558421;
  public static final int abc_screen_simple_overlay_action_mode = 2131558422;
  public static final int abc_screen_toolbar = 2131558423;
  public static final int abc_search_dropdown_item_icons_2line = 2131558424;
  public static final int abc_search_view = 2131558425;
  public static final int abc_select_dialog_material = 2131558426;
  public static final int abc_tooltip = 2131558427;
  /**
   * The last four leave that run: 2131558862 to 2131558864 are consecutive, and 2131558879 follows
   * after a gap of fifteen.
   */
  public static final int select_dialog_item_material = 2131558862;
  public static final int select_dialog_multichoice_material = 2131558863;
  public static final int select_dialog_singlechoice_material = 2131558864;
  public static final int support_simple_spinner_dropdown_item = 2131558879;
}
