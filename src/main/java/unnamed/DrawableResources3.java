/*
 * Defines a fixed table of named int identifiers for drawables and state lists, one public static
 * final field per name, with no methods and no mutable state. The class only supplies the numbers;
 * it neither looks them up nor checks them. Fields run in name order, and their hexadecimal values
 * rise in that same order, all sharing the upper half 0x7f08. Every field but one is a
 * compile-time constant. The exception, the small email notification entry, is declared blank and
 * filled by the static initializer at the end.
 */
package unnamed;

/**
 * Declared final so it cannot be subclassed. Every member is static, so an instance would carry no
 * state. The implicit constructor is the only one, and nothing here depends on creating an object.
 */
public final class DrawableResources3 {
  /**
   * Lowest value in the table. 0x7f080028 is 2131230760 in decimal, the form an int takes when
   * logged, so a decimal number in output can be matched back here by converting it to hex. Every
   * value in this class is below 0x80000000, so each stays positive as a Java int.
   */
  public static final int ab_bottom_gradient = 0x7f080028;

  /**
   * Constant reads are copied into the reading classes when those classes are compiled. Changing a
   * literal here therefore reaches other classes only after they are recompiled as well.
   */
  public static final int ab_bottom_solid = 0x7f080029;

  /**
   * The suffixed variant sits right after its plain form here, 0x29 then 0x2a in the low byte.
   * That adjacency comes only from name order and does not hold in general: for the non-bottom
   * solid entry below, another name sorts between the plain form at 0x2e and the suffixed form at
   * 0x30.
   */
  public static final int ab_bottom_solid_maas360 = 0x7f08002a;

  /**
   * The value jumps from 0x7f08002a to 0x7f08002d, so 0x2b and 0x2c are not used by this class. A
   * neighbouring entry can never be found by adding or subtracting one from a known field.
   */
  public static final int ab_gradient = 0x7f08002d;

  public static final int ab_solid = 0x7f08002e;

  /**
   * Sorts between the plain solid entry and its suffixed form, which is why those two differ by 2
   * rather than 1.
   */
  public static final int ab_solid_custom_blue_inverse_holo = 0x7f08002f;

  public static final int ab_solid_maas360 = 0x7f080030;

  public static final int ab_stacked_solid_inverse_holo = 0x7f080031;

  public static final int ab_stacked_solid_maas360 = 0x7f080032;

  /**
   * Opens the abc_ prefix group, which runs without a gap from 0x7f080033 to 0x7f080081. 0x81
   * minus 0x33 is 0x4e, or 78, so the 79 names in the group use every value in between.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080033;

  public static final int abc_action_bar_item_background_material = 0x7f080034;

  public static final int abc_btn_borderless_material = 0x7f080035;

  public static final int abc_btn_check_material = 0x7f080036;

  /**
   * The _anim entry sorts after the plain checkbox entry and before its numbered frames. The plain
   * form is therefore 0x36, the animated form 0x37, and the two frames that follow 0x38 and 0x39.
   */
  public static final int abc_btn_check_material_anim = 0x7f080037;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080038;

  /**
   * The trailing digits belong to the name only. Frames 000 and 015 are fifteen apart in their
   * names but one apart in value (0x38 and 0x39), so the suffix cannot be used to compute an
   * identifier.
   */
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080039;

  public static final int abc_btn_colored_material = 0x7f08003a;

  public static final int abc_btn_default_mtrl_shape = 0x7f08003b;

  public static final int abc_btn_radio_material = 0x7f08003c;

  public static final int abc_btn_radio_material_anim = 0x7f08003d;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003e;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003f;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080040;

  /**
   * Same rule for the switch frames: 00001 and 00012 map to 0x7f080040 and 0x7f080041, consecutive
   * values despite the gap of eleven in the names.
   */
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080041;

  public static final int abc_cab_background_internal_bg = 0x7f080042;

  public static final int abc_cab_background_top_material = 0x7f080043;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080044;

  public static final int abc_control_background_material = 0x7f080045;

  public static final int abc_dialog_material_background = 0x7f080046;

  public static final int abc_edit_text_material = 0x7f080047;

  public static final int abc_ic_ab_back_material = 0x7f080048;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080049;

  public static final int abc_ic_clear_material = 0x7f08004a;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004b;

  public static final int abc_ic_go_search_api_material = 0x7f08004c;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004d;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08004e;

  public static final int abc_ic_menu_overflow_material = 0x7f08004f;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080050;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080051;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080052;

  public static final int abc_ic_search_api_material = 0x7f080053;

  public static final int abc_ic_voice_search_api_material = 0x7f080054;

  public static final int abc_item_background_holo_dark = 0x7f080055;

  public static final int abc_item_background_holo_light = 0x7f080056;

  public static final int abc_list_divider_material = 0x7f080057;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080058;

  public static final int abc_list_focused_holo = 0x7f080059;

  public static final int abc_list_longpressed_holo = 0x7f08005a;

  public static final int abc_list_pressed_holo_dark = 0x7f08005b;

  public static final int abc_list_pressed_holo_light = 0x7f08005c;

  /**
   * Dark and light variants of one selector take consecutive values, dark first, because _dark
   * sorts before _light. This holds for every dark/light pair in this stretch, from the item
   * backgrounds at 0x55 and 0x56 to the selectors at 0x61 and 0x62.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08005d;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f08005e;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f08005f;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080060;

  public static final int abc_list_selector_holo_dark = 0x7f080061;

  public static final int abc_list_selector_holo_light = 0x7f080062;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080063;

  public static final int abc_popup_background_mtrl_mult = 0x7f080064;

  public static final int abc_ratingbar_indicator_material = 0x7f080065;

  public static final int abc_ratingbar_material = 0x7f080066;

  public static final int abc_ratingbar_small_material = 0x7f080067;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080068;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080069;

  /**
   * The scrubber frames 000 and 005 are again one value apart, 0x69 and 0x6a, for the same reason
   * as the checkbox frames.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006a;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08006b;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08006c;

  public static final int abc_seekbar_thumb_material = 0x7f08006d;

  public static final int abc_seekbar_tick_mark_material = 0x7f08006e;

  public static final int abc_seekbar_track_material = 0x7f08006f;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080070;

  public static final int abc_spinner_textfield_background_material = 0x7f080071;

  public static final int abc_star_black_48dp = 0x7f080072;

  public static final int abc_star_half_black_48dp = 0x7f080073;

  public static final int abc_switch_thumb_material = 0x7f080074;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080075;

  public static final int abc_tab_indicator_material = 0x7f080076;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080077;

  public static final int abc_text_cursor_material = 0x7f080078;

  public static final int abc_text_select_handle_left_mtrl = 0x7f080079;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f08007a;

  public static final int abc_text_select_handle_right_mtrl = 0x7f08007b;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08007c;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f08007d;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08007e;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08007f;

  public static final int abc_textfield_search_material = 0x7f080080;

  /**
   * Closes the contiguous abc_ run at 0x81. The next entry, outside the prefix, continues at 0x82
   * with no gap.
   */
  public static final int abc_vector_test = 0x7f080081;

  public static final int account_spinner_icon = 0x7f080082;

  public static final int action_bar = 0x7f080083;

  /**
   * The action bar entries skip values: 0x83, then 0x85, then 0x87, so 0x84 and 0x86 are not
   * assigned here.
   */
  public static final int action_bar_item_pressed_holo_light = 0x7f080085;

  public static final int action_menu_text_color = 0x7f080087;

  public static final int add_host_key = 0x7f080088;

  public static final int agenda_item_bg_primary = 0x7f080089;

  public static final int agenda_item_bg_secondary = 0x7f08008a;

  /**
   * Seven entries sharing this prefix occupy 0x8c through 0x92 in order. 0x8b, just before them,
   * is not used by this class.
   */
  public static final int ambilwarna_alphacheckered = 0x7f08008c;

  public static final int ambilwarna_alphacheckered_tiled = 0x7f08008d;

  public static final int ambilwarna_arrow_down = 0x7f08008e;

  public static final int ambilwarna_arrow_right = 0x7f08008f;

  public static final int ambilwarna_cursor = 0x7f080090;

  public static final int ambilwarna_hue = 0x7f080091;

  public static final int ambilwarna_target = 0x7f080092;

  public static final int android_default_button_background = 0x7f080093;

  public static final int arrow_right_small = 0x7f080095;

  public static final int attachment_bg_holo = 0x7f080097;

  public static final int auth_error_icon = 0x7f080098;

  /**
   * The five availability states run from busy at 0x99 to unknown at 0x9d in name order, which is
   * not a ranking of the states. Mapping a status to an icon must pick the field by name, not by
   * an index added to the first.
   */
  public static final int availability_busy = 0x7f080099;

  public static final int availability_free = 0x7f08009a;

  public static final int availability_ooo = 0x7f08009b;

  public static final int availability_tentative = 0x7f08009c;

  public static final int availability_unknown = 0x7f08009d;

  /**
   * The hide and show pair is adjacent, 0x9e and 0x9f, with hide first by name.
   */
  public static final int avd_hide_password = 0x7f08009e;

  public static final int avd_show_password = 0x7f08009f;

  public static final int background = 0x7f0800a0;

  public static final int background_dial_holo_dark = 0x7f0800a1;

  public static final int badge_action_call = 0x7f0800a2;

  public static final int badge_action_sms = 0x7f0800a3;

  public static final int bg_event_cal_widget_holo = 0x7f0800a4;

  public static final int bg_people_updates_holo = 0x7f0800a5;

  public static final int blocking_ui_button_background = 0x7f0800a6;

  public static final int blocking_ui_button_text_color_change = 0x7f0800a7;

  public static final int blue_background_selector = 0x7f0800a8;

  public static final int bold_48 = 0x7f0800a9;

  public static final int bold_grey_48 = 0x7f0800aa;

  public static final int bottom_line = 0x7f0800ab;

  /**
   * 0xac is skipped between the bottom line entry at 0xab and this one.
   */
  public static final int btn_call_pressed = 0x7f0800ad;

  public static final int btn_check_on_normal_holo_light = 0x7f0800ae;

  /**
   * Sorting interleaves each checkbox state with its outgoing transition: checked 0xaf,
   * checked-to-unchecked 0xb0, unchecked 0xb1, unchecked-to-checked 0xb2. The radio entries below
   * follow the same pattern, off 0xb5 through on-to-off 0xb8.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800af;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800b0;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800b1;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800b2;

  public static final int btn_maybe_off_holo_dark = 0x7f0800b3;

  public static final int btn_no_off_holo_dark = 0x7f0800b4;

  public static final int btn_radio_off_mtrl = 0x7f0800b5;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800b6;

  public static final int btn_radio_on_mtrl = 0x7f0800b7;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800b8;

  /**
   * Star entries come in off and on sets, each with dark, light and stroke forms. The off forms
   * take 0xb9 to 0xbb and the on forms 0xbc to 0xbe, so each off form and its on form are exactly
   * three apart.
   */
  public static final int btn_star_off_normal_holo_dark = 0x7f0800b9;

  public static final int btn_star_off_normal_holo_light = 0x7f0800ba;

  public static final int btn_star_off_with_stroke = 0x7f0800bb;

  public static final int btn_star_on_normal_holo_dark = 0x7f0800bc;

  public static final int btn_star_on_normal_holo_light = 0x7f0800bd;

  public static final int btn_star_on_with_stroke = 0x7f0800be;

  public static final int btn_yes_off_holo_dark = 0x7f0800bf;

  public static final int bullets_48 = 0x7f0800c0;

  public static final int bullets_grey_48 = 0x7f0800c1;

  /**
   * 0xc2 is skipped between the grey bullets entry at 0xc1 and this one.
   */
  public static final int button_background_highlighted = 0x7f0800c3;

  public static final int button_background_white = 0x7f0800c4;

  public static final int button_blue = 0x7f0800c5;

  public static final int button_blue_pressed = 0x7f0800c6;

  public static final int button_text_color_change_selector = 0x7f0800c7;

  public static final int cal_widget_bg = 0x7f0800c8;

  public static final int calendar_widget_preview = 0x7f0800c9;

  /**
   * The calname entries come in pairs of a state and its pressed form, one apart, with one unused
   * value after each pair: 0xcc and 0xcd, then 0xcf and 0xd0, then 0xd2 and 0xd3. The pattern
   * continues up to 0xe2, so 0xce, 0xd1, 0xd4 and every third value after them are not assigned
   * here.
   */
  public static final int calname_bottom_select_underselect_holo_light = 0x7f0800cc;

  public static final int calname_bottom_select_underselect_pressed_holo_light = 0x7f0800cd;

  public static final int calname_bottom_select_underunselected_holo_light = 0x7f0800cf;

  public static final int calname_bottom_select_underunselected_pressed_holo_light = 0x7f0800d0;

  public static final int calname_bottom_unselected_holo_light = 0x7f0800d2;

  public static final int calname_bottom_unselected_pressed_holo_light = 0x7f0800d3;

  public static final int calname_bottom_unselected_underselect_holo_light = 0x7f0800d5;

  public static final int calname_bottom_unselected_underselect_pressed_holo_light = 0x7f0800d6;

  public static final int calname_select_underselect_holo_light = 0x7f0800d8;

  public static final int calname_select_underselect_pressed_holo_light = 0x7f0800d9;

  public static final int calname_select_underunselected_holo_light = 0x7f0800db;

  public static final int calname_select_underunselected_pressed_holo_light = 0x7f0800dc;

  public static final int calname_unselected_holo_light = 0x7f0800de;

  public static final int calname_unselected_pressed_holo_light = 0x7f0800df;

  public static final int calname_unselected_underselect_holo_light = 0x7f0800e1;

  public static final int calname_unselected_underselect_pressed_holo_light = 0x7f0800e2;

  /**
   * Values become consecutive again after the calname block: 0xe2 is followed directly by 0xe3.
   */
  public static final int centerfit_background = 0x7f0800e3;

  public static final int check_mark = 0x7f0800e4;

  public static final int checkbox_selector = 0x7f0800e5;

  public static final int chip_background = 0x7f0800e6;

  public static final int chip_background_invalid = 0x7f0800e7;

  public static final int chip_background_selected = 0x7f0800e8;

  public static final int clock = 0x7f0800e9;

  public static final int clock_propose = 0x7f0800ea;

  public static final int common_full_open_on_phone = 0x7f0800eb;

  /**
   * The sign-in button group runs without a gap from 0xec to 0xfd, 18 values for 18 names. Icon
   * forms come before text forms. Each dark or light entry is followed by its focused, normal and
   * normal background forms, and the disabled entry sits between the dark and light sets.
   */
  public static final int common_google_signin_btn_icon_dark = 0x7f0800ec;

  public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800ed;

  public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800ee;

  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800ef;

  public static final int common_google_signin_btn_icon_disabled = 0x7f0800f0;

  public static final int common_google_signin_btn_icon_light = 0x7f0800f1;

  public static final int common_google_signin_btn_icon_light_focused = 0x7f0800f2;

  public static final int common_google_signin_btn_icon_light_normal = 0x7f0800f3;

  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800f4;

  public static final int common_google_signin_btn_text_dark = 0x7f0800f5;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f0800f6;

  public static final int common_google_signin_btn_text_dark_normal = 0x7f0800f7;

  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800f8;

  public static final int common_google_signin_btn_text_disabled = 0x7f0800f9;

  public static final int common_google_signin_btn_text_light = 0x7f0800fa;

  public static final int common_google_signin_btn_text_light_focused = 0x7f0800fb;

  public static final int common_google_signin_btn_text_light_normal = 0x7f0800fc;

  public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800fd;

  /**
   * 0xff is not used: this entry is 0xfe and the widget preview after it is 0x100.
   */
  public static final int complete_task = 0x7f0800fe;

  public static final int contacts_widget_preview = 0x7f080100;

  /**
   * Four values, 0x101 through 0x104, are unused before this entry.
   */
  public static final int cursor = 0x7f080105;

  public static final int cursor_color = 0x7f080106;

  /**
   * The eight indeterminate progress frames take 0x107 through 0x10e, so frame n currently sits at
   * 0x7f080106 plus n; frame 3 gives 0x7f080109, which matches its field. Nothing in the class
   * enforces that offset; it follows only from the literals written here, so a frame sequence is
   * best built from the named fields.
   */
  public static final int custom_progressbar_indeterminate_holo1 = 0x7f080107;

  public static final int custom_progressbar_indeterminate_holo2 = 0x7f080108;

  public static final int custom_progressbar_indeterminate_holo3 = 0x7f080109;

  public static final int custom_progressbar_indeterminate_holo4 = 0x7f08010a;

  public static final int custom_progressbar_indeterminate_holo5 = 0x7f08010b;

  public static final int custom_progressbar_indeterminate_holo6 = 0x7f08010c;

  public static final int custom_progressbar_indeterminate_holo7 = 0x7f08010d;

  public static final int custom_progressbar_indeterminate_holo8 = 0x7f08010e;

  public static final int dayline_minical_holo_light = 0x7f08010f;

  public static final int delete_48 = 0x7f080110;

  public static final int description = 0x7f080111;

  public static final int design_fab_background = 0x7f080112;

  public static final int design_ic_visibility = 0x7f080113;

  public static final int design_ic_visibility_off = 0x7f080114;

  public static final int design_password_eye = 0x7f080115;

  public static final int design_snackbar_background = 0x7f080116;

  public static final int dial_background_texture = 0x7f080117;

  /**
   * Digits 0 to 9 take 0x118 to 0x121, so digit d sits at 0x7f080118 plus d; digit 7 gives
   * 0x7f08011f, matching its field. Pound and star follow at 0x122 and 0x123 because their letters
   * sort after digits. As with the progress frames, only the literals keep this offset.
   */
  public static final int dial_num_0_wht = 0x7f080118;

  public static final int dial_num_1_wht = 0x7f080119;

  public static final int dial_num_2_wht = 0x7f08011a;

  public static final int dial_num_3_wht = 0x7f08011b;

  public static final int dial_num_4_wht = 0x7f08011c;

  public static final int dial_num_5_wht = 0x7f08011d;

  public static final int dial_num_6_wht = 0x7f08011e;

  public static final int dial_num_7_wht = 0x7f08011f;

  public static final int dial_num_8_wht = 0x7f080120;

  public static final int dial_num_9_wht = 0x7f080121;

  public static final int dial_num_pound_wht = 0x7f080122;

  public static final int dial_num_star_wht = 0x7f080123;

  /**
   * 0x124 is skipped after the star entry.
   */
  public static final int divider_horizontal_holo_light = 0x7f080125;

  public static final int divider_vertical_dark = 0x7f080126;

  /**
   * 0x127 is skipped before this entry. The widget preview at 0x12a is followed by a jump to
   * 0x130, which leaves 0x12b through 0x12f unused.
   */
  public static final int email_btn_check_off_normal_holo_light = 0x7f080128;

  public static final int email_btn_check_on_normal_holo_light = 0x7f080129;

  public static final int email_widget_preview = 0x7f08012a;

  public static final int event_invite_response_background = 0x7f080130;

  public static final int event_response_radio_text = 0x7f080131;

  public static final int expander_close_holo_light = 0x7f080132;

  public static final int expander_open_holo_light = 0x7f080133;

  public static final int fab_bg_mini = 0x7f080134;

  public static final int fab_bg_normal = 0x7f080135;

  public static final int fab_label_background = 0x7f080136;

  /**
   * A jump from 0x136 to 0x13a leaves three values unused. The highlighted folder entries follow
   * the plain one at consecutive values: the unsuffixed highlighted form at 0x13b, then the
   * contact, notes and task forms up to 0x13e.
   */
  public static final int folder = 0x7f08013a;

  public static final int folder_highlighted = 0x7f08013b;

  public static final int folder_highlighted_contact = 0x7f08013c;

  public static final int folder_highlighted_notes = 0x7f08013d;

  public static final int folder_highlighted_task = 0x7f08013e;

  /**
   * Each entry with a 48 suffix and a grey partner has that partner one value higher, here 0x13f
   * and 0x140. The same +1 holds for the bold, bullets, hilite_color, image, italic, numbers,
   * strikethrough and underline pairs. The delete entry has no grey partner.
   */
  public static final int fore_color_48 = 0x7f08013f;

  public static final int fore_color_grey_48 = 0x7f080140;

  /**
   * 0x141 is skipped before this entry.
   */
  public static final int globe_earth = 0x7f080142;

  public static final int googleg_disabled_color_18 = 0x7f080143;

  public static final int googleg_standard_color_18 = 0x7f080144;

  public static final int gradient_bg_email_widget_holo = 0x7f080145;

  /**
   * Three header states take 0x148 to 0x14a in focused, normal, pressed order, which is simply
   * name order. 0x146 and 0x147 before them are unused.
   */
  public static final int header_bg_cal_widget_focused_holo = 0x7f080148;

  public static final int header_bg_cal_widget_normal_holo = 0x7f080149;

  public static final int header_bg_cal_widget_pressed_holo = 0x7f08014a;

  public static final int header_convo_view_sender_bg_holo = 0x7f08014b;

  public static final int hilite_color_48 = 0x7f08014d;

  public static final int hilite_color_grey_48 = 0x7f08014e;

  public static final int ic_action_filter = 0x7f08014f;

  public static final int ic_action_re_sync = 0x7f080150;

  public static final int ic_action_search = 0x7f080151;

  /**
   * 0x152 is skipped between the search and sort action icons.
   */
  public static final int ic_action_sort = 0x7f080153;

  public static final int ic_add_contact_holo_dark = 0x7f080154;

  public static final int ic_add_contact_holo_light = 0x7f080155;

  public static final int ic_add_group_holo_dark = 0x7f080156;

  public static final int ic_agenda = 0x7f080157;

  public static final int ic_agenda_selected = 0x7f080158;

  public static final int ic_alarm_holo_dark = 0x7f080159;

  public static final int ic_alarm_white = 0x7f08015a;

  public static final int ic_app_icon = 0x7f08015b;

  public static final int ic_arrow_back_black_24 = 0x7f08015c;

  public static final int ic_arrowdown = 0x7f08015d;

  public static final int ic_arrowup = 0x7f08015e;

  public static final int ic_assistantsdk_assistant_fab = 0x7f08015f;

  /**
   * 0x160 and 0x161 are unused before this entry. Each mailbox-style icon has its highlighted form
   * at the next value, here 0x162 and 0x163. The same +1 holds for the favourite contact, drafts,
   * flagged, inbox, outbox, sent, combined inbox, trash and mark-unread pairs below, because
   * nothing else sorts between a name and its _highlighted form.
   */
  public static final int ic_attachments_mailbox = 0x7f080162;

  public static final int ic_attachments_mailbox_highlighted = 0x7f080163;

  public static final int ic_audio = 0x7f080164;

  public static final int ic_audio_locked = 0x7f080165;

  public static final int ic_availability = 0x7f080166;

  public static final int ic_badge_attachment = 0x7f080167;

  public static final int ic_badge_email_important = 0x7f080168;

  public static final int ic_badge_forward_holo_light = 0x7f080169;

  public static final int ic_badge_invite_holo_light = 0x7f08016a;

  public static final int ic_badge_message_compose_mark_important = 0x7f08016b;

  public static final int ic_badge_message_compose_marked_important = 0x7f08016c;

  public static final int ic_badge_reply_forward_holo_light = 0x7f08016d;

  public static final int ic_badge_reply_holo_light = 0x7f08016e;

  /**
   * Each call action has a _low form at the next value: answer 0x170/0x171, answer video
   * 0x172/0x173, decline 0x174/0x175.
   */
  public static final int ic_call_answer = 0x7f080170;

  public static final int ic_call_answer_low = 0x7f080171;

  public static final int ic_call_answer_video = 0x7f080172;

  public static final int ic_call_answer_video_low = 0x7f080173;

  public static final int ic_call_decline = 0x7f080174;

  public static final int ic_call_decline_low = 0x7f080175;

  public static final int ic_call_incoming_holo_dark = 0x7f080176;

  public static final int ic_call_missed_holo_dark = 0x7f080177;

  public static final int ic_call_outgoing_holo_dark = 0x7f080178;

  public static final int ic_cancel_black_24dp = 0x7f080179;

  public static final int ic_clear_black_24 = 0x7f08017a;

  public static final int ic_clock_black_24dp = 0x7f08017b;

  public static final int ic_collapse_holo_light = 0x7f08017c;

  public static final int ic_collapse_large_holo_light = 0x7f08017d;

  public static final int ic_collapse_small_holo_light = 0x7f08017e;

  public static final int ic_conflicts = 0x7f08017f;

  /**
   * The 180 forms sort before the unsized holo forms. The order is therefore the plain picture at
   * 0x180, the 180 dark and light forms at 0x181 and 0x182, then the holo dark and light forms at
   * 0x183 and 0x184.
   */
  public static final int ic_contact_picture = 0x7f080180;

  public static final int ic_contact_picture_180_holo_dark = 0x7f080181;

  public static final int ic_contact_picture_180_holo_light = 0x7f080182;

  public static final int ic_contact_picture_holo_dark = 0x7f080183;

  public static final int ic_contact_picture_holo_light = 0x7f080184;

  public static final int ic_contacts_holo_dark = 0x7f080185;

  public static final int ic_container_fragment_calendar = 0x7f080186;

  public static final int ic_container_fragment_email = 0x7f080187;

  public static final int ic_day = 0x7f080188;

  public static final int ic_day_selected = 0x7f080189;

  public static final int ic_dial_action_call = 0x7f08018a;

  public static final int ic_dial_action_call_white = 0x7f08018b;

  public static final int ic_dial_action_delete = 0x7f08018c;

  /**
   * 0x18e and 0x18f are skipped before the dashed divider at 0x190.
   */
  public static final int ic_dialog_alert_holo_light = 0x7f08018d;

  public static final int ic_divider_dashed_holo_dark = 0x7f080190;

  public static final int ic_doc = 0x7f080191;

  /**
   * File-type icons pair a plain form with a locked form at the next value: audio 0x164/0x165, doc
   * 0x191/0x192, images 0x1b8/0x1b9, pdf 0x202/0x203, ppt 0x208/0x209, video 0x233/0x234, xls
   * 0x23a/0x23b, zip 0x23e/0x23f. The txt entries break the pattern: there is no plain txt field,
   * only locked at 0x22a and other at 0x22b.
   */
  public static final int ic_doc_locked = 0x7f080192;

  public static final int ic_done_black = 0x7f080193;

  public static final int ic_edit = 0x7f080194;

  public static final int ic_edit_light = 0x7f080195;

  /**
   * 0x196 and 0x197 are unused after the light edit icon at 0x195, and 0x19a is unused after
   * ic_event.
   */
  public static final int ic_error_outline = 0x7f080198;

  public static final int ic_event = 0x7f080199;

  public static final int ic_exchange_minitab_selected = 0x7f08019b;

  public static final int ic_exchange_selected = 0x7f08019c;

  public static final int ic_expand_holo_light = 0x7f08019d;

  public static final int ic_expand_large_holo_light = 0x7f08019e;

  public static final int ic_expand_small_holo_light = 0x7f08019f;

  public static final int ic_fav_contact_mailbox = 0x7f0801a0;

  public static final int ic_fav_contact_mailbox_highlighted = 0x7f0801a1;

  /**
   * 0x1a2 is unused before the download icon, and 0x1a5 is unused after the file explorer icon.
   */
  public static final int ic_file_download_black = 0x7f0801a3;

  public static final int ic_file_explorer = 0x7f0801a4;

  public static final int ic_flag_off_holo_dark = 0x7f0801a6;

  public static final int ic_flag_on = 0x7f0801a7;

  public static final int ic_flag_red = 0x7f0801a8;

  public static final int ic_folder = 0x7f0801a9;

  public static final int ic_folder_drafts_holo_light = 0x7f0801aa;

  public static final int ic_folder_drafts_holo_light_highlighted = 0x7f0801ab;

  public static final int ic_folder_flagged_mailbox = 0x7f0801ac;

  public static final int ic_folder_flagged_mailbox_highlighted = 0x7f0801ad;

  public static final int ic_folder_inbox_holo_light = 0x7f0801ae;

  public static final int ic_folder_inbox_holo_light_highlighted = 0x7f0801af;

  public static final int ic_folder_outbox_holo_light = 0x7f0801b0;

  public static final int ic_folder_outbox_holo_light_highlighted = 0x7f0801b1;

  public static final int ic_folder_sent_holo_light = 0x7f0801b2;

  public static final int ic_folder_sent_holo_light_highlighted = 0x7f0801b3;

  public static final int ic_forward_holo_dark = 0x7f0801b4;

  /**
   * 0x1b5 is unused. The hold icons follow the forward icon at 0x1b4 with 0x1b6 and 0x1b7, the
   * disabled form first.
   */
  public static final int ic_hold_pause_disabled_holo_dark = 0x7f0801b6;

  public static final int ic_hold_pause_holo_dark = 0x7f0801b7;

  public static final int ic_images = 0x7f0801b8;

  public static final int ic_images_locked = 0x7f0801b9;

  public static final int ic_key = 0x7f0801ba;

  public static final int ic_keyboard_black_24dp = 0x7f0801bb;

  public static final int ic_launcher = 0x7f0801bc;

  public static final int ic_list_combined_inbox = 0x7f0801bd;

  public static final int ic_list_combined_inbox_highlighted = 0x7f0801be;

  public static final int ic_list_default_mime_holo_dark = 0x7f0801bf;

  public static final int ic_locked = 0x7f0801c0;

  /**
   * 0x1c1 is unused. The m3 chip entries take 0x1c2 to 0x1c4 and sort before the mailbox entry
   * because the digit 3 sorts before the letter a.
   */
  public static final int ic_m3_chip_check = 0x7f0801c2;

  public static final int ic_m3_chip_checked_circle = 0x7f0801c3;

  public static final int ic_m3_chip_close = 0x7f0801c4;

  public static final int ic_mailbox_collapsed_holo_light = 0x7f0801c5;

  /**
   * The menu icons run from 0x1c6 to 0x1ee with no gap: 0x1ee minus 0x1c6 is 0x28, or 40, which
   * fits the 41 names in the run.
   */
  public static final int ic_menu_add_event_holo_dark = 0x7f0801c6;

  public static final int ic_menu_add_field_holo_light = 0x7f0801c7;

  public static final int ic_menu_call_holo_light = 0x7f0801c8;

  public static final int ic_menu_cancel_holo_dark = 0x7f0801c9;

  public static final int ic_menu_cancel_holo_light = 0x7f0801ca;

  public static final int ic_menu_compose_holo_dark = 0x7f0801cb;

  public static final int ic_menu_copy = 0x7f0801cc;

  public static final int ic_menu_delete_holo_dark = 0x7f0801cd;

  public static final int ic_menu_dial_holo_dark = 0x7f0801ce;

  public static final int ic_menu_done = 0x7f0801cf;

  public static final int ic_menu_done_holo_dark = 0x7f0801d0;

  public static final int ic_menu_email_holo_dark = 0x7f0801d1;

  public static final int ic_menu_email_organizer_holo_light = 0x7f0801d2;

  public static final int ic_menu_email_trash_holo_light = 0x7f0801d3;

  public static final int ic_menu_email_trash_holo_light_highlighted = 0x7f0801d4;

  public static final int ic_menu_expander_maximized_holo_light = 0x7f0801d5;

  public static final int ic_menu_expander_minimized_holo_light = 0x7f0801d6;

  public static final int ic_menu_forward_invite_holo_light = 0x7f0801d7;

  public static final int ic_menu_join_holo_dark = 0x7f0801d8;

  public static final int ic_menu_join_holo_light = 0x7f0801d9;

  public static final int ic_menu_late_holo_light = 0x7f0801da;

  public static final int ic_menu_mark_read_holo_dark = 0x7f0801db;

  public static final int ic_menu_mark_unread_holo_dark = 0x7f0801dc;

  public static final int ic_menu_mark_unread_holo_light = 0x7f0801dd;

  public static final int ic_menu_mark_unread_holo_light_highlighted = 0x7f0801de;

  public static final int ic_menu_move_to_holo_dark = 0x7f0801df;

  public static final int ic_menu_overflow = 0x7f0801e0;

  public static final int ic_menu_refresh_holo_dark = 0x7f0801e1;

  public static final int ic_menu_remove_field_holo_light = 0x7f0801e2;

  public static final int ic_menu_reply_all_holo_dark = 0x7f0801e3;

  public static final int ic_menu_reply_holo_dark = 0x7f0801e4;

  public static final int ic_menu_reply_holo_light = 0x7f0801e5;

  public static final int ic_menu_save = 0x7f0801e6;

  public static final int ic_menu_save_disable = 0x7f0801e7;

  public static final int ic_menu_select_all = 0x7f0801e8;

  public static final int ic_menu_send_holo_dark = 0x7f0801e9;

  public static final int ic_menu_settings_holo_light = 0x7f0801ea;

  public static final int ic_menu_star_holo_light = 0x7f0801eb;

  public static final int ic_menu_today_holo_light = 0x7f0801ec;

  public static final int ic_menu_today_no_date_holo_light = 0x7f0801ed;

  public static final int ic_menu_trash_holo_light = 0x7f0801ee;

  /**
   * 0x1ef is unused. The minus and plus icons each have a disabled form one below the normal form:
   * minus at 0x1f0/0x1f1 and plus at 0x206/0x207, with 0x205 unused before the plus pair.
   */
  public static final int ic_minus_disabled_holo_dark = 0x7f0801f0;

  public static final int ic_minus_holo_dark = 0x7f0801f1;

  /**
   * Calendar view icons pair a plain form with a selected form at the next value: agenda
   * 0x157/0x158, day 0x188/0x189, monthview 0x1f2/0x1f3, threeday 0x228/0x229, work_week
   * 0x238/0x239, yearview 0x23c/0x23d. The week partner is spelled _selection, at 0x237 after
   * 0x236, so a lookup that appends _selected would not find it.
   */
  public static final int ic_monthview = 0x7f0801f2;

  public static final int ic_monthview_selected = 0x7f0801f3;

  public static final int ic_mtrl_checked_circle = 0x7f0801f4;

  public static final int ic_mtrl_chip_checked_black = 0x7f0801f5;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0801f6;

  public static final int ic_mtrl_chip_close_circle = 0x7f0801f7;

  public static final int ic_navigate_up = 0x7f0801f8;

  public static final int ic_navigation_expand_less = 0x7f0801f9;

  public static final int ic_navigation_expand_more = 0x7f0801fa;

  public static final int ic_newer_arrow_disabled_holo_light = 0x7f0801fb;

  public static final int ic_newer_arrow_holo_dark = 0x7f0801fc;

  public static final int ic_older_arrow_disabled_holo_light = 0x7f0801fd;

  public static final int ic_older_arrow_holo_dark = 0x7f0801fe;

  public static final int ic_other_sign_in = 0x7f0801ff;

  public static final int ic_passkey = 0x7f080200;

  public static final int ic_password = 0x7f080201;

  public static final int ic_pdf = 0x7f080202;

  public static final int ic_pdf_locked = 0x7f080203;

  public static final int ic_play_holo_dark = 0x7f080204;

  public static final int ic_plus_disabled_holo_dark = 0x7f080206;

  public static final int ic_plus_holo_dark = 0x7f080207;

  public static final int ic_ppt = 0x7f080208;

  public static final int ic_ppt_locked = 0x7f080209;

  /**
   * Four presence states fill 0x20a to 0x20d in away, busy, offline, online order, which is name
   * order only.
   */
  public static final int ic_presence_away = 0x7f08020a;

  public static final int ic_presence_busy = 0x7f08020b;

  public static final int ic_presence_offline = 0x7f08020c;

  public static final int ic_presence_online = 0x7f08020d;

  /**
   * Primary and secondary account icons each come in blue, grey and white at consecutive values,
   * 0x20e to 0x210 and 0x217 to 0x219. Matching colours in the two sets are nine apart only
   * because of the names sorted between them.
   */
  public static final int ic_primary_account_blue = 0x7f08020e;

  public static final int ic_primary_account_grey = 0x7f08020f;

  public static final int ic_primary_account_white = 0x7f080210;

  public static final int ic_recurrence_bubble_fill = 0x7f080211;

  public static final int ic_recurrence_bubble_outline = 0x7f080212;

  public static final int ic_repeat_dark = 0x7f080213;

  public static final int ic_repeat_white = 0x7f080214;

  public static final int ic_save_24dp = 0x7f080215;

  public static final int ic_search_black_24 = 0x7f080216;

  public static final int ic_secondary_account_blue = 0x7f080217;

  public static final int ic_secondary_account_grey = 0x7f080218;

  public static final int ic_secondary_account_white = 0x7f080219;

  /**
   * Badge icons exist in green, red and yellow at 0x21a to 0x21c. Lock icons exist only in green
   * and red, at 0x21d and 0x21e, so there is no yellow lock field to select.
   */
  public static final int ic_security_badge_green = 0x7f08021a;

  public static final int ic_security_badge_red = 0x7f08021b;

  public static final int ic_security_badge_yellow = 0x7f08021c;

  public static final int ic_security_lock_green = 0x7f08021d;

  public static final int ic_security_lock_red = 0x7f08021e;

  public static final int ic_settings = 0x7f08021f;

  public static final int ic_share_24dp = 0x7f080220;

  public static final int ic_show_images_holo_light = 0x7f080221;

  public static final int ic_sound_speakerphone_disabled_holo_dark = 0x7f080222;

  public static final int ic_sound_speakerphone_holo_dark = 0x7f080223;

  public static final int ic_spam_normal_holo_light = 0x7f080224;

  /**
   * 0x225 is unused between the spam icon and this dark text icon.
   */
  public static final int ic_text_holo_dark = 0x7f080226;

  public static final int ic_text_holo_light = 0x7f080227;

  public static final int ic_threeday = 0x7f080228;

  public static final int ic_threeday_selected = 0x7f080229;

  public static final int ic_txt_locked = 0x7f08022a;

  public static final int ic_txt_other = 0x7f08022b;

  public static final int ic_unread_invites = 0x7f08022c;

  public static final int ic_unread_invites_selected = 0x7f08022d;

  /**
   * The update icons for calendar, contacts, email, notes and tasks are consecutive, 0x22e to
   * 0x232.
   */
  public static final int ic_update_calendar = 0x7f08022e;

  public static final int ic_update_contacts = 0x7f08022f;

  public static final int ic_update_email = 0x7f080230;

  public static final int ic_update_notes = 0x7f080231;

  public static final int ic_update_tasks = 0x7f080232;

  public static final int ic_video = 0x7f080233;

  public static final int ic_video_locked = 0x7f080234;

  public static final int ic_warning_black_24dp = 0x7f080235;

  public static final int ic_week = 0x7f080236;

  public static final int ic_week_selection = 0x7f080237;

  public static final int ic_work_week = 0x7f080238;

  public static final int ic_work_week_selected = 0x7f080239;

  public static final int ic_xls = 0x7f08023a;

  public static final int ic_xls_locked = 0x7f08023b;

  public static final int ic_yearview = 0x7f08023c;

  public static final int ic_yearview_selected = 0x7f08023d;

  public static final int ic_zip = 0x7f08023e;

  public static final int ic_zip_locked = 0x7f08023f;

  public static final int image_48 = 0x7f080240;

  public static final int image_grey_48 = 0x7f080241;

  public static final int indeterminate_static = 0x7f080242;

  public static final int invitee_available = 0x7f080243;

  public static final int invitee_busy = 0x7f080244;

  public static final int italic_48 = 0x7f080245;

  public static final int italic_grey_48 = 0x7f080246;

  public static final int launcher_background = 0x7f080247;

  /**
   * The list_ entries have frequent gaps. After the launcher background at 0x247 come 0x24b,
   * 0x250, 0x259 and 0x25c, so eight values lie unused between the background entry and the
   * divider entry alone.
   */
  public static final int list_activated_holo = 0x7f08024b;

  public static final int list_background_holo = 0x7f080250;

  public static final int list_div_top_btm_email_widget_holo = 0x7f080259;

  public static final int list_focused_holo = 0x7f08025c;

  /**
   * 0x25e is unused between this suffixed focused entry at 0x25d and the divider background at
   * 0x25f.
   */
  public static final int list_focused_maas360 = 0x7f08025d;

  public static final int list_item_divider_background = 0x7f08025f;

  public static final int list_item_font_primary = 0x7f080260;

  public static final int list_item_font_secondary = 0x7f080261;

  public static final int list_multi_left_activated_holo = 0x7f080262;

  public static final int list_multi_left_focused_holo = 0x7f080263;

  public static final int list_multi_left_pressed_holo = 0x7f080264;

  /**
   * The multi-left entries run 0x262 to 0x266 in activated, focused, pressed, primary, secondary
   * order.
   */
  public static final int list_multi_left_primary_holo = 0x7f080265;

  public static final int list_multi_left_secondary_holo = 0x7f080266;

  public static final int list_pressed_holo = 0x7f080267;

  public static final int list_pressed_holo_light = 0x7f080268;

  public static final int list_primary_holo = 0x7f080269;

  /**
   * 0x26a is skipped between primary at 0x269 and secondary at 0x26b.
   */
  public static final int list_secondary_holo = 0x7f08026b;

  public static final int list_section_divider_holo_custom = 0x7f08026c;

  public static final int list_selected_holo = 0x7f08026d;

  public static final int list_selector_disabled_holo_dark = 0x7f08026e;

  public static final int list_title_holo = 0x7f08026f;

  /**
   * 0x270 is unused. The m3 entries then fill 0x271 to 0x27b, eleven names for eleven values.
   */
  public static final int m3_avd_hide_password = 0x7f080271;

  public static final int m3_avd_show_password = 0x7f080272;

  public static final int m3_bottom_sheet_drag_handle = 0x7f080273;

  public static final int m3_password_eye = 0x7f080274;

  public static final int m3_popupmenu_background_overlay = 0x7f080275;

  public static final int m3_radiobutton_ripple = 0x7f080276;

  public static final int m3_selection_control_ripple = 0x7f080277;

  public static final int m3_tabs_background = 0x7f080278;

  public static final int m3_tabs_line_indicator = 0x7f080279;

  public static final int m3_tabs_rounded_line_indicator = 0x7f08027a;

  public static final int m3_tabs_transparent_background = 0x7f08027b;

  /**
   * The two notify entries are the plain and small forms, at 0x27c and 0x27d.
   */
  public static final int maas_notify = 0x7f08027c;

  public static final int maas_notify_small = 0x7f08027d;

  public static final int marker = 0x7f08027e;

  public static final int material_cursor_drawable = 0x7f08027f;

  public static final int material_ic_calendar_black_24dp = 0x7f080280;

  public static final int material_ic_clear_black_24dp = 0x7f080281;

  public static final int material_ic_edit_black_24dp = 0x7f080282;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080283;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080284;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080285;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080286;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080287;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080288;

  /**
   * 0x28a and 0x28b are unused after this entry.
   */
  public static final int menu_dropdown_panel_maas360 = 0x7f080289;

  public static final int minical_bg_shadow_holo_light = 0x7f08028c;

  public static final int mtrl_bottomsheet_drag_handle = 0x7f08028d;

  /**
   * The mtrl checkbox entries run from 0x28e to 0x297 with no gap. The button comes first, then
   * its checked_unchecked transition, then the icon with its six transition forms. The
   * unchecked_checked transition comes last because _unchecked sorts after _icon.
   */
  public static final int mtrl_checkbox_button = 0x7f08028e;

  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f08028f;

  public static final int mtrl_checkbox_button_icon = 0x7f080290;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080291;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080292;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080293;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080294;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080295;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080296;

  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080297;

  public static final int mtrl_dialog_background = 0x7f080298;

  public static final int mtrl_dropdown_arrow = 0x7f080299;

  public static final int mtrl_ic_arrow_drop_down = 0x7f08029a;

  public static final int mtrl_ic_arrow_drop_up = 0x7f08029b;

  public static final int mtrl_ic_cancel = 0x7f08029c;

  public static final int mtrl_ic_check_mark = 0x7f08029d;

  public static final int mtrl_ic_checkbox_checked = 0x7f08029e;

  public static final int mtrl_ic_checkbox_unchecked = 0x7f08029f;

  public static final int mtrl_ic_error = 0x7f0802a0;

  public static final int mtrl_ic_indeterminate = 0x7f0802a1;

  public static final int mtrl_navigation_bar_item_background = 0x7f0802a2;

  public static final int mtrl_popupmenu_background = 0x7f0802a3;

  public static final int mtrl_popupmenu_background_overlay = 0x7f0802a4;

  /**
   * The switch thumb entries fill 0x2a5 to 0x2ae, ten names. Two-state names such as
   * checked_pressed and pressed_checked are separate fields with their own values, so the order of
   * the state words matters when picking one.
   */
  public static final int mtrl_switch_thumb = 0x7f0802a5;

  public static final int mtrl_switch_thumb_checked = 0x7f0802a6;

  public static final int mtrl_switch_thumb_checked_pressed = 0x7f0802a7;

  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f0802a8;

  public static final int mtrl_switch_thumb_pressed = 0x7f0802a9;

  public static final int mtrl_switch_thumb_pressed_checked = 0x7f0802aa;

  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f0802ab;

  public static final int mtrl_switch_thumb_unchecked = 0x7f0802ac;

  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f0802ad;

  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f0802ae;

  public static final int mtrl_switch_track = 0x7f0802af;

  public static final int mtrl_switch_track_decoration = 0x7f0802b0;

  public static final int mtrl_tabs_default_indicator = 0x7f0802b1;

  public static final int navigation_empty_icon = 0x7f0802b2;

  /**
   * Navigator entries pair a plain form with a selected form for calendar, contact and email. Doc
   * at 0x2b7 and launcher at 0x2ba have no selected partner.
   */
  public static final int navigator_calendar = 0x7f0802b3;

  public static final int navigator_calendar_selected = 0x7f0802b4;

  public static final int navigator_contact = 0x7f0802b5;

  public static final int navigator_contact_selected = 0x7f0802b6;

  public static final int navigator_doc = 0x7f0802b7;

  public static final int navigator_email = 0x7f0802b8;

  public static final int navigator_email_selected = 0x7f0802b9;

  public static final int navigator_launcher = 0x7f0802ba;

  public static final int new_button_background = 0x7f0802bb;

  public static final int notes = 0x7f0802bc;

  public static final int notification_action_background = 0x7f0802bd;

  /**
   * The background entries run plain at 0x2be, then low and its normal and pressed forms at 0x2bf
   * to 0x2c1, then normal and normal pressed at 0x2c2 and 0x2c3.
   */
  public static final int notification_bg = 0x7f0802be;

  public static final int notification_bg_low = 0x7f0802bf;

  public static final int notification_bg_low_normal = 0x7f0802c0;

  public static final int notification_bg_low_pressed = 0x7f0802c1;

  public static final int notification_bg_normal = 0x7f0802c2;

  public static final int notification_bg_normal_pressed = 0x7f0802c3;

  public static final int notification_big_doc_store = 0x7f0802c4;

  public static final int notification_icon_background = 0x7f0802c5;

  public static final int notification_oversize_large_icon_bg = 0x7f0802c6;

  /**
   * The small notification icons run calendar 0x2c7, doc store 0x2c8, email 0x2c9 and task 0x2ca.
   * The email value is set in the static initializer rather than on its declaration, but it keeps
   * this sequence.
   */
  public static final int notification_small_calendar = 0x7f0802c7;

  public static final int notification_small_doc_store = 0x7f0802c8;

  /**
   * A blank final, so unlike every other field it is not a compile-time constant. Other classes
   * read it at run time rather than copying the number in. It cannot be a switch case label or an
   * annotation element, and its first read initializes this class. The compiler requires the
   * static block to assign it exactly once.
   */
  public static final int notification_small_email;

  /**
   * Literal constants resume at 0x2ca, one above the value the static block gives the email entry.
   */
  public static final int notification_small_task = 0x7f0802ca;

  public static final int notification_template_icon_bg = 0x7f0802cb;

  public static final int notification_template_icon_low_bg = 0x7f0802cc;

  public static final int notification_tile_bg = 0x7f0802cd;

  public static final int notify_panel_notification_icon_bg = 0x7f0802ce;

  public static final int numbers_48 = 0x7f0802cf;

  public static final int numbers_grey_48 = 0x7f0802d0;

  public static final int optimizing_db_img = 0x7f0802d1;

  public static final int others_protected = 0x7f0802d2;

  public static final int panel_content = 0x7f0802d3;

  public static final int panel_favorites_holo_light = 0x7f0802d4;

  public static final int panel_message = 0x7f0802d5;

  public static final int panel_month_event_holo_light = 0x7f0802d6;

  public static final int people = 0x7f0802d7;

  public static final int permission_launcher_background = 0x7f0802d8;

  /**
   * 0x2d9 is unused between the permission launcher background and this pressed background.
   */
  public static final int pressed_background_maas360 = 0x7f0802da;

  /**
   * The progress entries sharing this suffix take 0x2db to 0x2de: background, horizontal, primary,
   * secondary.
   */
  public static final int progress_bg_maas360 = 0x7f0802db;

  public static final int progress_horizontal_maas360 = 0x7f0802dc;

  public static final int progress_primary_maas360 = 0x7f0802dd;

  public static final int progress_secondary_maas360 = 0x7f0802de;

  public static final int quick_dial = 0x7f0802df;

  public static final int quickcon_background_texture = 0x7f0802e0;

  /**
   * 0x2e1 and 0x2e2 are unused before this entry, and 0x2e4 and 0x2e5 after it.
   */
  public static final int radial_fade = 0x7f0802e3;

  public static final int refresh_icon = 0x7f0802e6;

  public static final int reminder = 0x7f0802e7;

  public static final int repetition = 0x7f0802e8;

  public static final int resume = 0x7f0802e9;

  public static final int rich_text_actions_border = 0x7f0802ea;

  public static final int right = 0x7f0802eb;

  /**
   * The entry before this one is 0x2eb, a difference of 9, so the eight values 0x2ec to 0x2f3 are
   * unused. That matches the gap between the list background entries at 0x250 and 0x259.
   */
  public static final int section_background = 0x7f0802f4;

  public static final int secure_editor_icon = 0x7f0802f5;

  /**
   * 0x2f6 is skipped, so the editor and viewer icons are two apart. Three more values, 0x2f8 to
   * 0x2fa, are unused before the selectable background.
   */
  public static final int secure_viewer_icon = 0x7f0802f7;

  public static final int selectable_background_maas360 = 0x7f0802fb;

  public static final int settings_menu_icon = 0x7f0802fc;

  /**
   * 0x2fd is unused between the settings menu icon and this entry.
   */
  public static final int snooze = 0x7f0802fe;

  /**
   * The action bar spinner states take 0x2ff to 0x302 in default, disabled, focused, pressed
   * order. The background entry follows at 0x303.
   */
  public static final int spinner_ab_default_maas360 = 0x7f0802ff;

  public static final int spinner_ab_disabled_maas360 = 0x7f080300;

  public static final int spinner_ab_focused_maas360 = 0x7f080301;

  public static final int spinner_ab_pressed_maas360 = 0x7f080302;

  public static final int spinner_background_ab_maas360 = 0x7f080303;

  public static final int spinner_default_holo_dark = 0x7f080304;

  /**
   * The status notification icons are calendar at 0x305, calendar multiple at 0x306 and generic
   * email at 0x307.
   */
  public static final int stat_notify_calendar = 0x7f080305;

  public static final int stat_notify_calendar_multiple = 0x7f080306;

  public static final int stat_notify_email_generic = 0x7f080307;

  public static final int strikethrough_48 = 0x7f080308;

  public static final int strikethrough_grey_48 = 0x7f080309;

  /**
   * 0x30a is unused after the grey strikethrough entry.
   */
  public static final int sym_action_audiochat_holo_light = 0x7f08030b;

  public static final int sym_action_videochat_holo_light = 0x7f08030c;

  /**
   * Tab states alternate a holo form and a suffixed form from 0x30e to 0x318. The exception is
   * plain unselected, which has only a holo form at 0x316, so the unselected pressed pair then
   * takes 0x317 and 0x318.
   */
  public static final int tab_indicator_ab_maas360 = 0x7f08030d;

  public static final int tab_selected_focused_holo = 0x7f08030e;

  public static final int tab_selected_focused_maas360 = 0x7f08030f;

  public static final int tab_selected_holo = 0x7f080310;

  public static final int tab_selected_maas360 = 0x7f080311;

  public static final int tab_selected_pressed_holo = 0x7f080312;

  public static final int tab_selected_pressed_maas360 = 0x7f080313;

  public static final int tab_unselected_focused_holo = 0x7f080314;

  public static final int tab_unselected_focused_maas360 = 0x7f080315;

  public static final int tab_unselected_holo = 0x7f080316;

  public static final int tab_unselected_pressed_holo = 0x7f080317;

  public static final int tab_unselected_pressed_maas360 = 0x7f080318;

  public static final int tasks_importance = 0x7f080319;

  public static final int tasks_recurrence = 0x7f08031a;

  public static final int test_level_drawable = 0x7f08031b;

  public static final int timeline_indicator_activated_holo_light = 0x7f08031c;

  public static final int today_blue_week_holo_light = 0x7f08031d;

  /**
   * 0x31e is unused before the tooltip frames, which take dark 0x31f and light 0x320.
   */
  public static final int tooltip_frame_dark = 0x7f08031f;

  public static final int tooltip_frame_light = 0x7f080320;

  public static final int underline_48 = 0x7f080321;

  public static final int underline_grey_48 = 0x7f080322;

  public static final int unknown_source = 0x7f080323;

  public static final int until = 0x7f080324;

  public static final int utils_button_background_selector = 0x7f080325;

  public static final int utils_button_text_color_change_selector = 0x7f080326;

  public static final int visible = 0x7f080327;

  /**
   * The whatsnew group fills 0x328 to 0x32e with no gap: background, button background, its
   * selector, pressed background, the two dot states, and the skip button.
   */
  public static final int whatsnew_background = 0x7f080328;

  public static final int whatsnew_button_background = 0x7f080329;

  public static final int whatsnew_button_background_selector = 0x7f08032a;

  public static final int whatsnew_button_pressed_background = 0x7f08032b;

  public static final int whatsnew_dot_selected = 0x7f08032c;

  public static final int whatsnew_dot_unselected = 0x7f08032d;

  public static final int whatsnew_skip_button_background = 0x7f08032e;

  /**
   * 0x32f is unused before the last two entries.
   */
  public static final int yubikit_dialog_bg = 0x7f080330;

  /**
   * Highest value in the table: 0x7f080331, or 2131231537 in decimal. With the lowest value,
   * 0x7f080028, the range covers 778 numbers. The 682 fields take 682 of them and leave 96
   * unassigned. No two fields share a value because the sequence strictly rises.
   */
  public static final int yubikit_ykfamily = 0x7f080331;

  static {
    // Runs once, when the class is initialized. Reading this email field triggers it; reading any
    // other field does not, because those reads are resolved to constants at compile time.
    // 0x7f0802c9 fills the slot between the doc store entry at 0x2c8 and the task entry at 0x2ca,
    // keeping the rising order.
    notification_small_email = 0x7f0802c9;
  }
}
