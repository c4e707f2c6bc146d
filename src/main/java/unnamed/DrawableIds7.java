/*
 * Maps drawable names to int ids as static constants, for code that refers to these drawables by
 * number. Every value has the upper half 0x7f08, and the values rise strictly in declaration
 * order, so no two fields share a value and a lookup by value finds at most one name. maas_notify
 * and maas_notify_small are assigned in the static block and fit into that order at 0x7f08027c and
 * 0x7f08027d. Those two are not compile-time constants, so other classes read them after this
 * class initializes and cannot use them as case labels. Every other field can be inlined by the
 * compiler wherever it is used.
 */
package unnamed;

public final class DrawableIds7 {
    /**
     * The next 48 fields run without a gap from 0x7f080033 to 0x7f080062, one step per field, so
     * the name order here matches the numeric order.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080033;
    public static final int abc_action_bar_item_background_material = 0x7f080034;
    public static final int abc_btn_borderless_material = 0x7f080035;
    public static final int abc_btn_check_material = 0x7f080036;
    public static final int abc_btn_check_material_anim = 0x7f080037;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080038;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080039;
    public static final int abc_btn_colored_material = 0x7f08003a;
    public static final int abc_btn_default_mtrl_shape = 0x7f08003b;
    public static final int abc_btn_radio_material = 0x7f08003c;
    public static final int abc_btn_radio_material_anim = 0x7f08003d;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003e;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003f;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080040;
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
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08005d;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08005e;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08005f;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080060;
    public static final int abc_list_selector_holo_dark = 0x7f080061;
    public static final int abc_list_selector_holo_light = 0x7f080062;

    /**
     * Continues directly after 0x7f080062 with 31 fields from 0x7f080063 to 0x7f080081, again one
     * apart, so the blank line above marks no gap; together the two blocks form one run of 79
     * values.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080063;
    public static final int abc_popup_background_mtrl_mult = 0x7f080064;
    public static final int abc_ratingbar_indicator_material = 0x7f080065;
    public static final int abc_ratingbar_material = 0x7f080066;
    public static final int abc_ratingbar_small_material = 0x7f080067;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080068;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080069;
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
    public static final int abc_vector_test = 0x7f080081;

    /**
     * Jumps from 0x7f080081 to 0x7f080095, leaving the 19 values in between without any field in
     * this class.
     */
    public static final int arrow_right_small = 0x7f080095;

    /**
     * Two adjacent values, 0x7f08009e and 0x7f08009f, come before a jump to 0x7f0800af, where the
     * next four fields continue one apart up to 0x7f0800b2.
     */
    public static final int avd_hide_password = 0x7f08009e;
    public static final int avd_show_password = 0x7f08009f;
    public static final int btn_checkbox_checked_mtrl = 0x7f0800af;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800b0;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800b1;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800b2;

    /**
     * Resumes at 0x7f0800b5, so 0x7f0800b3 and 0x7f0800b4 have no name here; the four fields then
     * run up to 0x7f0800b8.
     */
    public static final int btn_radio_off_mtrl = 0x7f0800b5;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800b6;
    public static final int btn_radio_on_mtrl = 0x7f0800b7;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800b8;

    /**
     * 19 consecutive values from 0x7f0800eb to 0x7f0800fd; cursor_color then skips ahead to
     * 0x7f080106.
     */
    public static final int common_full_open_on_phone = 0x7f0800eb;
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
    public static final int cursor_color = 0x7f080106;

    /**
     * Five consecutive values from 0x7f080112 to 0x7f080116, followed after a gap by two adjacent
     * ones at 0x7f080143 and 0x7f080144.
     */
    public static final int design_fab_background = 0x7f080112;
    public static final int design_ic_visibility = 0x7f080113;
    public static final int design_ic_visibility_off = 0x7f080114;
    public static final int design_password_eye = 0x7f080115;
    public static final int design_snackbar_background = 0x7f080116;
    public static final int googleg_disabled_color_18 = 0x7f080143;
    public static final int googleg_standard_color_18 = 0x7f080144;

    /**
     * Values here rise with gaps: 0x7f08015c alone, then six in a row from 0x7f080170 to
     * 0x7f080175, then 0x7f08017a and 0x7f08017b.
     */
    public static final int ic_arrow_back_black_24 = 0x7f08015c;
    public static final int ic_call_answer = 0x7f080170;
    public static final int ic_call_answer_low = 0x7f080171;
    public static final int ic_call_answer_video = 0x7f080172;
    public static final int ic_call_answer_video_low = 0x7f080173;
    public static final int ic_call_decline = 0x7f080174;
    public static final int ic_call_decline_low = 0x7f080175;
    public static final int ic_clear_black_24 = 0x7f08017a;
    public static final int ic_clock_black_24dp = 0x7f08017b;

    /**
     * Four short runs: 0x7f0801bb alone, three from 0x7f0801c2, four from 0x7f0801f4, and
     * 0x7f0801ff, which the next block continues.
     */
    public static final int ic_keyboard_black_24dp = 0x7f0801bb;
    public static final int ic_m3_chip_check = 0x7f0801c2;
    public static final int ic_m3_chip_checked_circle = 0x7f0801c3;
    public static final int ic_m3_chip_close = 0x7f0801c4;
    public static final int ic_mtrl_checked_circle = 0x7f0801f4;
    public static final int ic_mtrl_chip_checked_black = 0x7f0801f5;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0801f6;
    public static final int ic_mtrl_chip_close_circle = 0x7f0801f7;
    public static final int ic_other_sign_in = 0x7f0801ff;

    /**
     * 0x7f080200 and 0x7f080201 follow 0x7f0801ff directly, so ic_other_sign_in, ic_passkey and
     * ic_password form one run of three values.
     */
    public static final int ic_passkey = 0x7f080200;
    public static final int ic_password = 0x7f080201;

    public static final int ic_search_black_24 = 0x7f080216;

    /**
     * After 0x7f080242 come eleven consecutive values from 0x7f080271 to 0x7f08027b; the two
     * fields below are set later, and 0x7f08027e has no field at all.
     */
    public static final int indeterminate_static = 0x7f080242;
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
     * A blank final: Java requires the static block at the end to assign it exactly once, and
     * there it receives 0x7f08027c, the value right after m3_tabs_transparent_background.
     */
    public static final int maas_notify;
    /**
     * Likewise assigned in the static block, to 0x7f08027d, one above maas_notify.
     */
    public static final int maas_notify_small;
    /**
     * Resumes at 0x7f08027f, and the following nine fields continue one apart up to 0x7f080288.
     */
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
     * 38 consecutive values from 0x7f08028d up to navigation_empty_icon at 0x7f0802b2, the longest
     * unbroken run after the 79 values that open the class.
     */
    public static final int mtrl_bottomsheet_drag_handle = 0x7f08028d;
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
     * Seven consecutive values from 0x7f0802bd to 0x7f0802c3; 0x7f0802c4 is skipped before
     * notification_icon_background at 0x7f0802c5.
     */
    public static final int notification_action_background = 0x7f0802bd;
    public static final int notification_bg = 0x7f0802be;
    public static final int notification_bg_low = 0x7f0802bf;
    public static final int notification_bg_low_normal = 0x7f0802c0;
    public static final int notification_bg_low_pressed = 0x7f0802c1;
    public static final int notification_bg_normal = 0x7f0802c2;
    public static final int notification_bg_normal_pressed = 0x7f0802c3;
    public static final int notification_icon_background = 0x7f0802c5;
    public static final int notification_oversize_large_icon_bg = 0x7f0802c6;
    /**
     * Four consecutive values from 0x7f0802cb to 0x7f0802ce; 0x7f0802c7 through 0x7f0802ca have no
     * names here.
     */
    public static final int notification_template_icon_bg = 0x7f0802cb;
    public static final int notification_template_icon_low_bg = 0x7f0802cc;
    public static final int notification_tile_bg = 0x7f0802cd;
    public static final int notify_panel_notification_icon_bg = 0x7f0802ce;
    /**
     * The remaining fields are sparse: 0x7f08031b alone, then pairs starting at 0x7f08031f,
     * 0x7f080325 and 0x7f080330, each pair one apart.
     */
    public static final int test_level_drawable = 0x7f08031b;
    public static final int tooltip_frame_dark = 0x7f08031f;
    public static final int tooltip_frame_light = 0x7f080320;

    public static final int utils_button_background_selector = 0x7f080325;
    public static final int utils_button_text_color_change_selector = 0x7f080326;
    public static final int yubikit_dialog_bg = 0x7f080330;
    public static final int yubikit_ykfamily = 0x7f080331;

    static {
        // Assigns the two blank finals declared above, in declaration order; leaving either unset
        // here, or setting it twice, would stop the class from compiling.
        maas_notify = 0x7f08027c;
        maas_notify_small = 0x7f08027d;
    }
}
