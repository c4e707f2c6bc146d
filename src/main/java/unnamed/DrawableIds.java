/*
 * Declares named int ids as public static final fields of one final class, so callers read an id
 * by name, e.g. DrawableIds.ic_launcher, and pass the number on. Most fields get their value in
 * the declaration and are compile-time constants. Twenty-one blank finals, mostly the file-type
 * icons from ic_audio to ic_zip_locked, get their values in the static block at the end, when the
 * class is initialized. Read down the listing, the values rise and leave gaps, and each
 * static-block value falls into a gap between its neighbours in the listing. There are no methods
 * and no mutable state, so the only ordering concern is that the blank finals hold their values
 * only after that static block has run.
 */
package unnamed;

/**
 * The class is final, so it cannot be subclassed. Every member is static, so an instance created
 * through the implicit constructor would carry no state of its own.
 */
public final class DrawableIds {
	/**
	 * A field like this one, static final with a constant initializer, is a constant variable.
	 * javac copies 2131230760 into every class that reads ab_bottom_gradient, so a change here
	 * reaches a caller only after that caller is recompiled. It can also be used as a case label
	 * in a switch or as an annotation value. The same holds for every field below that has an
	 * initializer.
	 */
	public static final int ab_bottom_gradient = 2131230760;
	public static final int ab_bottom_solid = 2131230761;
	public static final int ab_bottom_solid_maas360 = 2131230762;
	/**
	 * The values jump from 2131230762 to 2131230765, and no field in this class holds 2131230763
	 * or 2131230764. Ids here are not dense, so code must not compute one id from another by
	 * adding an offset unless it checks the exact values first.
	 */
	public static final int ab_gradient = 2131230765;
	public static final int ab_solid = 2131230766;
	public static final int ab_solid_custom_blue_inverse_holo = 2131230767;
	public static final int ab_solid_maas360 = 2131230768;
	public static final int ab_stacked_solid_inverse_holo = 2131230769;
	public static final int ab_stacked_solid_maas360 = 2131230770;
	/**
	 * From this line down to action_bar, each value is one more than the one above. 2131230771
	 * plus 80 lines gives 2131230851, which matches that line, so the run has no gap.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230771;
	public static final int abc_action_bar_item_background_material = 2131230772;
	public static final int abc_btn_borderless_material = 2131230773;
	public static final int abc_btn_check_material = 2131230774;
	public static final int abc_btn_check_material_anim = 2131230775;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230776;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230777;
	public static final int abc_btn_colored_material = 2131230778;
	public static final int abc_btn_default_mtrl_shape = 2131230779;
	public static final int abc_btn_radio_material = 2131230780;
	public static final int abc_btn_radio_material_anim = 2131230781;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230782;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230783;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230784;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230785;
	public static final int abc_cab_background_internal_bg = 2131230786;
	public static final int abc_cab_background_top_material = 2131230787;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230788;
	public static final int abc_control_background_material = 2131230789;
	public static final int abc_dialog_material_background = 2131230790;
	public static final int abc_edit_text_material = 2131230791;
	public static final int abc_ic_ab_back_material = 2131230792;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230793;
	public static final int abc_ic_clear_material = 2131230794;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230795;
	public static final int abc_ic_go_search_api_material = 2131230796;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230797;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230798;
	public static final int abc_ic_menu_overflow_material = 2131230799;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230800;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230801;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230802;
	public static final int abc_ic_search_api_material = 2131230803;
	public static final int abc_ic_voice_search_api_material = 2131230804;
	public static final int abc_item_background_holo_dark = 2131230805;
	public static final int abc_item_background_holo_light = 2131230806;
	public static final int abc_list_divider_material = 2131230807;
	public static final int abc_list_divider_mtrl_alpha = 2131230808;
	public static final int abc_list_focused_holo = 2131230809;
	public static final int abc_list_longpressed_holo = 2131230810;
	public static final int abc_list_pressed_holo_dark = 2131230811;
	public static final int abc_list_pressed_holo_light = 2131230812;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230813;
	public static final int abc_list_selector_background_transition_holo_light = 2131230814;
	public static final int abc_list_selector_disabled_holo_dark = 2131230815;
	public static final int abc_list_selector_disabled_holo_light = 2131230816;
	public static final int abc_list_selector_holo_dark = 2131230817;
	public static final int abc_list_selector_holo_light = 2131230818;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230819;
	public static final int abc_popup_background_mtrl_mult = 2131230820;
	public static final int abc_ratingbar_indicator_material = 2131230821;
	public static final int abc_ratingbar_material = 2131230822;
	public static final int abc_ratingbar_small_material = 2131230823;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230824;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230825;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230826;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230827;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230828;
	public static final int abc_seekbar_thumb_material = 2131230829;
	public static final int abc_seekbar_tick_mark_material = 2131230830;
	public static final int abc_seekbar_track_material = 2131230831;
	public static final int abc_spinner_mtrl_am_alpha = 2131230832;
	public static final int abc_spinner_textfield_background_material = 2131230833;
	public static final int abc_star_black_48dp = 2131230834;
	public static final int abc_star_half_black_48dp = 2131230835;
	public static final int abc_switch_thumb_material = 2131230836;
	public static final int abc_switch_track_mtrl_alpha = 2131230837;
	public static final int abc_tab_indicator_material = 2131230838;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230839;
	public static final int abc_text_cursor_material = 2131230840;
	public static final int abc_text_select_handle_left_mtrl = 2131230841;
	public static final int abc_text_select_handle_middle_mtrl = 2131230842;
	public static final int abc_text_select_handle_right_mtrl = 2131230843;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230844;
	public static final int abc_textfield_default_mtrl_alpha = 2131230845;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230846;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230847;
	public static final int abc_textfield_search_material = 2131230848;
	public static final int abc_vector_test = 2131230849;
	public static final int account_spinner_icon = 2131230850;
	public static final int action_bar = 2131230851;
	/**
	 * The run breaks here: 2131230852 is skipped before this line and 2131230854 after it. Neither
	 * value belongs to any field in the class.
	 */
	public static final int action_bar_item_pressed_holo_light = 2131230853;
	public static final int action_menu_text_color = 2131230855;
	public static final int add_host_key = 2131230856;
	public static final int agenda_item_bg_primary = 2131230857;
	public static final int agenda_item_bg_secondary = 2131230858;
	/**
	 * These seven lines hold seven consecutive values, 2131230860 through 2131230866. 2131230859
	 * just before them and 2131230868 just after them are unused in this class.
	 */
	public static final int ambilwarna_alphacheckered = 2131230860;
	public static final int ambilwarna_alphacheckered_tiled = 2131230861;
	public static final int ambilwarna_arrow_down = 2131230862;
	public static final int ambilwarna_arrow_right = 2131230863;
	public static final int ambilwarna_cursor = 2131230864;
	public static final int ambilwarna_hue = 2131230865;
	public static final int ambilwarna_target = 2131230866;
	public static final int android_default_button_background = 2131230867;
	public static final int arrow_right_small = 2131230869;
	public static final int attachment_bg_holo = 2131230871;
	public static final int auth_error_icon = 2131230872;
	/**
	 * The values jump from 2131230872 to 2131230878. The five values 2131230873 to 2131230877
	 * appear in no field here.
	 */
	public static final int avd_hide_password = 2131230878;
	public static final int avd_show_password = 2131230879;
	public static final int background = 2131230880;
	public static final int background_dial_holo_dark = 2131230881;
	public static final int badge_action_call = 2131230882;
	public static final int badge_action_sms = 2131230883;
	public static final int bg_event_cal_widget_holo = 2131230884;
	public static final int bg_people_updates_holo = 2131230885;
	public static final int blocking_ui_button_background = 2131230886;
	public static final int blocking_ui_button_text_color_change = 2131230887;
	public static final int blue_background_selector = 2131230888;
	public static final int bold_48 = 2131230889;
	public static final int bold_grey_48 = 2131230890;
	public static final int bottom_line = 2131230891;
	/**
	 * 2131230892 is skipped before this line and 2131230914 a little further down. Lookups by
	 * exact value must not assume that neighbouring numbers exist.
	 */
	public static final int btn_call_pressed = 2131230893;
	public static final int btn_check_on_normal_holo_light = 2131230894;
	public static final int btn_checkbox_checked_mtrl = 2131230895;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230896;
	public static final int btn_checkbox_unchecked_mtrl = 2131230897;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230898;
	public static final int btn_maybe_off_holo_dark = 2131230899;
	public static final int btn_no_off_holo_dark = 2131230900;
	public static final int btn_radio_off_mtrl = 2131230901;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230902;
	public static final int btn_radio_on_mtrl = 2131230903;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230904;
	public static final int btn_star_off_normal_holo_dark = 2131230905;
	public static final int btn_star_off_normal_holo_light = 2131230906;
	public static final int btn_star_off_with_stroke = 2131230907;
	public static final int btn_star_on_normal_holo_dark = 2131230908;
	public static final int btn_star_on_normal_holo_light = 2131230909;
	public static final int btn_star_on_with_stroke = 2131230910;
	public static final int btn_yes_off_holo_dark = 2131230911;
	public static final int bullets_48 = 2131230912;
	public static final int bullets_grey_48 = 2131230913;
	public static final int button_background_highlighted = 2131230915;
	public static final int button_background_white = 2131230916;
	public static final int button_blue = 2131230917;
	public static final int button_blue_pressed = 2131230918;
	public static final int button_text_color_change_selector = 2131230919;
	public static final int cal_widget_bg = 2131230920;
	public static final int calendar_widget_preview = 2131230921;
	/**
	 * In this block the values come in pairs with one value skipped after each pair. For example,
	 * 2131230924 and 2131230925 are followed by 2131230927 and 2131230928, and 2131230926 is left
	 * out. The pattern repeats through 2131230946, and none of the skipped values belongs to a
	 * field here.
	 */
	public static final int calname_bottom_select_underselect_holo_light = 2131230924;
	public static final int calname_bottom_select_underselect_pressed_holo_light = 2131230925;
	public static final int calname_bottom_select_underunselected_holo_light = 2131230927;
	public static final int calname_bottom_select_underunselected_pressed_holo_light = 2131230928;
	public static final int calname_bottom_unselected_holo_light = 2131230930;
	public static final int calname_bottom_unselected_pressed_holo_light = 2131230931;
	public static final int calname_bottom_unselected_underselect_holo_light = 2131230933;
	public static final int calname_bottom_unselected_underselect_pressed_holo_light = 2131230934;
	public static final int calname_select_underselect_holo_light = 2131230936;
	public static final int calname_select_underselect_pressed_holo_light = 2131230937;
	public static final int calname_select_underunselected_holo_light = 2131230939;
	public static final int calname_select_underunselected_pressed_holo_light = 2131230940;
	public static final int calname_unselected_holo_light = 2131230942;
	public static final int calname_unselected_pressed_holo_light = 2131230943;
	public static final int calname_unselected_underselect_holo_light = 2131230945;
	public static final int calname_unselected_underselect_pressed_holo_light = 2131230946;
	public static final int centerfit_background = 2131230947;
	public static final int check_mark = 2131230948;
	public static final int checkbox_selector = 2131230949;
	/**
	 * The values jump from 2131230949 to 2131230953, leaving 2131230950 to 2131230952 unused. From
	 * here, the lines run one apart up to 2131230974 on complete_task.
	 */
	public static final int clock = 2131230953;
	public static final int clock_propose = 2131230954;
	public static final int common_full_open_on_phone = 2131230955;
	/**
	 * These lines form one consecutive run from 2131230956 to 2131230973, eighteen values with no
	 * gap. 2131230955 on the line above makes nineteen in a row.
	 */
	public static final int common_google_signin_btn_icon_dark = 2131230956;
	public static final int common_google_signin_btn_icon_dark_focused = 2131230957;
	public static final int common_google_signin_btn_icon_dark_normal = 2131230958;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2131230959;
	public static final int common_google_signin_btn_icon_disabled = 2131230960;
	public static final int common_google_signin_btn_icon_light = 2131230961;
	public static final int common_google_signin_btn_icon_light_focused = 2131230962;
	public static final int common_google_signin_btn_icon_light_normal = 2131230963;
	public static final int common_google_signin_btn_icon_light_normal_background = 2131230964;
	public static final int common_google_signin_btn_text_dark = 2131230965;
	public static final int common_google_signin_btn_text_dark_focused = 2131230966;
	public static final int common_google_signin_btn_text_dark_normal = 2131230967;
	public static final int common_google_signin_btn_text_dark_normal_background = 2131230968;
	public static final int common_google_signin_btn_text_disabled = 2131230969;
	public static final int common_google_signin_btn_text_light = 2131230970;
	public static final int common_google_signin_btn_text_light_focused = 2131230971;
	public static final int common_google_signin_btn_text_light_normal = 2131230972;
	public static final int common_google_signin_btn_text_light_normal_background = 2131230973;
	/**
	 * After 2131230974 the values skip 2131230975, then on the next two lines skip 2131230977 to
	 * 2131230980 before cursor takes 2131230981.
	 */
	public static final int complete_task = 2131230974;
	public static final int contacts_widget_preview = 2131230976;
	public static final int cursor = 2131230981;
	public static final int cursor_color = 2131230982;
	/**
	 * Eight consecutive values, 2131230983 to 2131230990, sit on eight lines that differ only in
	 * their trailing digit 1 to 8. For these lines, the value minus 2131230982 equals that digit.
	 */
	public static final int custom_progressbar_indeterminate_holo1 = 2131230983;
	public static final int custom_progressbar_indeterminate_holo2 = 2131230984;
	public static final int custom_progressbar_indeterminate_holo3 = 2131230985;
	public static final int custom_progressbar_indeterminate_holo4 = 2131230986;
	public static final int custom_progressbar_indeterminate_holo5 = 2131230987;
	public static final int custom_progressbar_indeterminate_holo6 = 2131230988;
	public static final int custom_progressbar_indeterminate_holo7 = 2131230989;
	public static final int custom_progressbar_indeterminate_holo8 = 2131230990;
	public static final int dayline_minical_holo_light = 2131230991;
	public static final int delete_48 = 2131230992;
	public static final int description = 2131230993;
	public static final int design_fab_background = 2131230994;
	public static final int design_ic_visibility = 2131230995;
	public static final int design_ic_visibility_off = 2131230996;
	public static final int design_password_eye = 2131230997;
	public static final int design_snackbar_background = 2131230998;
	public static final int dial_background_texture = 2131230999;
	/**
	 * For these ten lines, dial_num_N_wht equals 2131231000 + N for N from 0 to 9. For example,
	 * dial_num_7_wht is 2131231007. dial_num_pound_wht and dial_num_star_wht follow at +10 and
	 * +11. This arithmetic is true only of the values written here.
	 */
	public static final int dial_num_0_wht = 2131231000;
	public static final int dial_num_1_wht = 2131231001;
	public static final int dial_num_2_wht = 2131231002;
	public static final int dial_num_3_wht = 2131231003;
	public static final int dial_num_4_wht = 2131231004;
	public static final int dial_num_5_wht = 2131231005;
	public static final int dial_num_6_wht = 2131231006;
	public static final int dial_num_7_wht = 2131231007;
	public static final int dial_num_8_wht = 2131231008;
	public static final int dial_num_9_wht = 2131231009;
	public static final int dial_num_pound_wht = 2131231010;
	public static final int dial_num_star_wht = 2131231011;
	public static final int divider_horizontal_holo_light = 2131231013;
	public static final int divider_vertical_dark = 2131231014;
	public static final int email_btn_check_off_normal_holo_light = 2131231016;
	public static final int email_btn_check_on_normal_holo_light = 2131231017;
	public static final int email_widget_preview = 2131231018;
	/**
	 * The values jump from 2131231018 to 2131231024. The five values in between, and 2131231028 to
	 * 2131231033 a few lines later, appear in no field.
	 */
	public static final int event_invite_response_background = 2131231024;
	public static final int event_response_radio_text = 2131231025;
	public static final int expander_close_holo_light = 2131231026;
	public static final int expander_open_holo_light = 2131231027;
	public static final int folder = 2131231034;
	public static final int folder_highlighted = 2131231035;
	public static final int folder_highlighted_contact = 2131231036;
	public static final int folder_highlighted_notes = 2131231037;
	public static final int folder_highlighted_task = 2131231038;
	public static final int fore_color_48 = 2131231039;
	public static final int fore_color_grey_48 = 2131231040;
	public static final int globe_earth = 2131231042;
	public static final int googleg_disabled_color_18 = 2131231043;
	public static final int googleg_standard_color_18 = 2131231044;
	public static final int gradient_bg_email_widget_holo = 2131231045;
	public static final int header_bg_cal_widget_focused_holo = 2131231048;
	public static final int header_bg_cal_widget_normal_holo = 2131231049;
	public static final int header_bg_cal_widget_pressed_holo = 2131231050;
	public static final int header_convo_view_sender_bg_holo = 2131231051;
	public static final int hilite_color_48 = 2131231053;
	public static final int hilite_color_grey_48 = 2131231054;
	public static final int ic_action_filter = 2131231055;
	public static final int ic_action_re_sync = 2131231056;
	public static final int ic_action_search = 2131231057;
	public static final int ic_action_sort = 2131231059;
	public static final int ic_add_contact_holo_dark = 2131231060;
	public static final int ic_add_contact_holo_light = 2131231061;
	public static final int ic_add_group_holo_dark = 2131231062;
	public static final int ic_agenda = 2131231063;
	public static final int ic_agenda_selected = 2131231064;
	public static final int ic_alarm_holo_dark = 2131231065;
	public static final int ic_alarm_white = 2131231066;
	public static final int ic_app_icon = 2131231067;
	public static final int ic_arrow_back_black_24 = 2131231068;
	public static final int ic_arrowdown = 2131231069;
	public static final int ic_arrowup = 2131231070;
	public static final int ic_assistantsdk_assistant_fab = 2131231071;
	public static final int ic_attachments_mailbox = 2131231074;
	public static final int ic_attachments_mailbox_highlighted = 2131231075;
	/**
	 * ic_audio is declared without a value, so it is a blank final. The compiler requires the
	 * static block at the end of the class to assign it exactly once. Reads of it compile to a
	 * field access instead of an inlined number, so it cannot be a switch case label or an
	 * annotation value. Its value, 2131231076, fills the slot between 2131231075 above and
	 * 2131231078 below.
	 */
	public static final int ic_audio;
	public static final int ic_audio_locked;
	/**
	 * Back to an inlined constant. 2131231078 follows the two blank finals, whose values are
	 * 2131231076 and 2131231077.
	 */
	public static final int ic_availability = 2131231078;
	public static final int ic_badge_attachment = 2131231079;
	public static final int ic_badge_email_important = 2131231080;
	public static final int ic_badge_forward_holo_light = 2131231081;
	public static final int ic_badge_invite_holo_light = 2131231082;
	public static final int ic_badge_message_compose_mark_important = 2131231083;
	public static final int ic_badge_message_compose_marked_important = 2131231084;
	public static final int ic_badge_reply_forward_holo_light = 2131231085;
	public static final int ic_badge_reply_holo_light = 2131231086;
	public static final int ic_call_answer = 2131231088;
	public static final int ic_call_answer_low = 2131231089;
	public static final int ic_call_answer_video = 2131231090;
	public static final int ic_call_answer_video_low = 2131231091;
	public static final int ic_call_decline = 2131231092;
	public static final int ic_call_decline_low = 2131231093;
	public static final int ic_call_incoming_holo_dark = 2131231094;
	public static final int ic_call_missed_holo_dark = 2131231095;
	public static final int ic_call_outgoing_holo_dark = 2131231096;
	public static final int ic_cancel_black_24dp = 2131231097;
	public static final int ic_clear_black_24 = 2131231098;
	public static final int ic_clock_black_24dp = 2131231099;
	public static final int ic_collapse_holo_light = 2131231100;
	public static final int ic_collapse_large_holo_light = 2131231101;
	public static final int ic_collapse_small_holo_light = 2131231102;
	public static final int ic_conflicts = 2131231103;
	public static final int ic_contact_picture = 2131231104;
	public static final int ic_contact_picture_180_holo_dark = 2131231105;
	public static final int ic_contact_picture_180_holo_light = 2131231106;
	public static final int ic_contact_picture_holo_dark = 2131231107;
	public static final int ic_contact_picture_holo_light = 2131231108;
	public static final int ic_contacts_holo_dark = 2131231109;
	public static final int ic_container_fragment_calendar = 2131231110;
	public static final int ic_container_fragment_email = 2131231111;
	public static final int ic_day = 2131231112;
	public static final int ic_day_selected = 2131231113;
	public static final int ic_dial_action_call = 2131231114;
	public static final int ic_dial_action_call_white = 2131231115;
	public static final int ic_dial_action_delete = 2131231116;
	public static final int ic_dialog_alert_holo_light = 2131231117;
	/**
	 * The values jump from 2131231117 to 2131231120. 2131231118 and 2131231119 are unused.
	 */
	public static final int ic_divider_dashed_holo_dark = 2131231120;
	/**
	 * ic_doc and ic_doc_locked are blank finals like ic_audio. They are assigned 2131231121 and
	 * 2131231122 in the static block, which fills the gap between 2131231120 above and 2131231123
	 * below.
	 */
	public static final int ic_doc;
	public static final int ic_doc_locked;
	public static final int ic_done_black = 2131231123;
	public static final int ic_edit = 2131231124;
	public static final int ic_edit_light = 2131231125;
	public static final int ic_error_outline = 2131231128;
	public static final int ic_event = 2131231129;
	/**
	 * 2131231130 is skipped between the previous line and this one, and 2131231138 is skipped a
	 * few lines further down.
	 */
	public static final int ic_exchange_minitab_selected = 2131231131;
	public static final int ic_exchange_selected = 2131231132;
	public static final int ic_expand_holo_light = 2131231133;
	public static final int ic_expand_large_holo_light = 2131231134;
	public static final int ic_expand_small_holo_light = 2131231135;
	public static final int ic_fav_contact_mailbox = 2131231136;
	public static final int ic_fav_contact_mailbox_highlighted = 2131231137;
	public static final int ic_file_download_black = 2131231139;
	public static final int ic_file_explorer = 2131231140;
	public static final int ic_flag_off_holo_dark = 2131231142;
	public static final int ic_flag_on = 2131231143;
	public static final int ic_flag_red = 2131231144;
	public static final int ic_folder = 2131231145;
	public static final int ic_folder_drafts_holo_light = 2131231146;
	public static final int ic_folder_drafts_holo_light_highlighted = 2131231147;
	public static final int ic_folder_flagged_mailbox = 2131231148;
	public static final int ic_folder_flagged_mailbox_highlighted = 2131231149;
	public static final int ic_folder_inbox_holo_light = 2131231150;
	public static final int ic_folder_inbox_holo_light_highlighted = 2131231151;
	public static final int ic_folder_outbox_holo_light = 2131231152;
	public static final int ic_folder_outbox_holo_light_highlighted = 2131231153;
	public static final int ic_folder_sent_holo_light = 2131231154;
	public static final int ic_folder_sent_holo_light_highlighted = 2131231155;
	public static final int ic_forward_holo_dark = 2131231156;
	public static final int ic_hold_pause_disabled_holo_dark = 2131231158;
	public static final int ic_hold_pause_holo_dark = 2131231159;
	/**
	 * ic_images and ic_images_locked are blank finals. They take 2131231160 and 2131231161 from
	 * the static block, between 2131231159 above and 2131231162 below.
	 */
	public static final int ic_images;
	public static final int ic_images_locked;
	public static final int ic_key = 2131231162;
	public static final int ic_keyboard_black_24dp = 2131231163;
	public static final int ic_launcher = 2131231164;
	public static final int ic_list_combined_inbox = 2131231165;
	public static final int ic_list_combined_inbox_highlighted = 2131231166;
	public static final int ic_list_default_mime_holo_dark = 2131231167;
	public static final int ic_locked = 2131231168;
	public static final int ic_m3_chip_check = 2131231170;
	public static final int ic_m3_chip_checked_circle = 2131231171;
	public static final int ic_m3_chip_close = 2131231172;
	public static final int ic_mailbox_collapsed_holo_light = 2131231173;
	public static final int ic_menu_add_event_holo_dark = 2131231174;
	public static final int ic_menu_add_field_holo_light = 2131231175;
	public static final int ic_menu_call_holo_light = 2131231176;
	public static final int ic_menu_cancel_holo_dark = 2131231177;
	public static final int ic_menu_cancel_holo_light = 2131231178;
	public static final int ic_menu_compose_holo_dark = 2131231179;
	public static final int ic_menu_copy = 2131231180;
	public static final int ic_menu_delete_holo_dark = 2131231181;
	public static final int ic_menu_dial_holo_dark = 2131231182;
	public static final int ic_menu_done = 2131231183;
	public static final int ic_menu_done_holo_dark = 2131231184;
	public static final int ic_menu_email_holo_dark = 2131231185;
	public static final int ic_menu_email_organizer_holo_light = 2131231186;
	public static final int ic_menu_email_trash_holo_light = 2131231187;
	public static final int ic_menu_email_trash_holo_light_highlighted = 2131231188;
	public static final int ic_menu_expander_maximized_holo_light = 2131231189;
	public static final int ic_menu_expander_minimized_holo_light = 2131231190;
	public static final int ic_menu_forward_invite_holo_light = 2131231191;
	public static final int ic_menu_join_holo_dark = 2131231192;
	public static final int ic_menu_join_holo_light = 2131231193;
	public static final int ic_menu_late_holo_light = 2131231194;
	public static final int ic_menu_mark_read_holo_dark = 2131231195;
	public static final int ic_menu_mark_unread_holo_dark = 2131231196;
	public static final int ic_menu_mark_unread_holo_light = 2131231197;
	public static final int ic_menu_mark_unread_holo_light_highlighted = 2131231198;
	public static final int ic_menu_move_to_holo_dark = 2131231199;
	public static final int ic_menu_overflow = 2131231200;
	public static final int ic_menu_refresh_holo_dark = 2131231201;
	public static final int ic_menu_remove_field_holo_light = 2131231202;
	public static final int ic_menu_reply_all_holo_dark = 2131231203;
	public static final int ic_menu_reply_holo_dark = 2131231204;
	public static final int ic_menu_reply_holo_light = 2131231205;
	public static final int ic_menu_save = 2131231206;
	public static final int ic_menu_save_disable = 2131231207;
	public static final int ic_menu_select_all = 2131231208;
	public static final int ic_menu_send_holo_dark = 2131231209;
	public static final int ic_menu_settings_holo_light = 2131231210;
	public static final int ic_menu_star_holo_light = 2131231211;
	public static final int ic_menu_today_holo_light = 2131231212;
	public static final int ic_menu_today_no_date_holo_light = 2131231213;
	public static final int ic_menu_trash_holo_light = 2131231214;
	public static final int ic_minus_disabled_holo_dark = 2131231216;
	public static final int ic_minus_holo_dark = 2131231217;
	public static final int ic_monthview = 2131231218;
	public static final int ic_monthview_selected = 2131231219;
	public static final int ic_mtrl_checked_circle = 2131231220;
	public static final int ic_mtrl_chip_checked_black = 2131231221;
	public static final int ic_mtrl_chip_checked_circle = 2131231222;
	public static final int ic_mtrl_chip_close_circle = 2131231223;
	public static final int ic_navigate_up = 2131231224;
	public static final int ic_navigation_expand_less = 2131231225;
	public static final int ic_navigation_expand_more = 2131231226;
	public static final int ic_newer_arrow_disabled_holo_light = 2131231227;
	public static final int ic_newer_arrow_holo_dark = 2131231228;
	public static final int ic_older_arrow_disabled_holo_light = 2131231229;
	public static final int ic_older_arrow_holo_dark = 2131231230;
	public static final int ic_other_sign_in = 2131231231;
	public static final int ic_passkey = 2131231232;
	public static final int ic_password = 2131231233;
	/**
	 * ic_pdf and ic_pdf_locked are blank finals set to 2131231234 and 2131231235 in the static
	 * block. These values sit between 2131231233 on ic_password and 2131231236 on the next
	 * constant.
	 */
	public static final int ic_pdf;
	public static final int ic_pdf_locked;
	public static final int ic_play_holo_dark = 2131231236;
	public static final int ic_plus_disabled_holo_dark = 2131231238;
	public static final int ic_plus_holo_dark = 2131231239;
	/**
	 * ic_ppt and ic_ppt_locked are blank finals set to 2131231240 and 2131231241 at class
	 * initialization. They follow 2131231239 above and precede 2131231242 below.
	 */
	public static final int ic_ppt;
	public static final int ic_ppt_locked;
	public static final int ic_presence_away = 2131231242;
	public static final int ic_presence_busy = 2131231243;
	public static final int ic_presence_offline = 2131231244;
	public static final int ic_presence_online = 2131231245;
	public static final int ic_primary_account_blue = 2131231246;
	public static final int ic_primary_account_grey = 2131231247;
	public static final int ic_primary_account_white = 2131231248;
	public static final int ic_recurrence_bubble_fill = 2131231249;
	public static final int ic_recurrence_bubble_outline = 2131231250;
	public static final int ic_repeat_dark = 2131231251;
	public static final int ic_repeat_white = 2131231252;
	public static final int ic_save_24dp = 2131231253;
	public static final int ic_search_black_24 = 2131231254;
	public static final int ic_secondary_account_blue = 2131231255;
	public static final int ic_secondary_account_grey = 2131231256;
	public static final int ic_secondary_account_white = 2131231257;
	public static final int ic_security_badge_green = 2131231258;
	public static final int ic_security_badge_red = 2131231259;
	public static final int ic_security_badge_yellow = 2131231260;
	public static final int ic_security_lock_green = 2131231261;
	public static final int ic_security_lock_red = 2131231262;
	public static final int ic_settings = 2131231263;
	public static final int ic_share_24dp = 2131231264;
	public static final int ic_show_images_holo_light = 2131231265;
	public static final int ic_sound_speakerphone_disabled_holo_dark = 2131231266;
	public static final int ic_sound_speakerphone_holo_dark = 2131231267;
	public static final int ic_spam_normal_holo_light = 2131231268;
	/**
	 * The values jump from 2131231268 to 2131231270, leaving 2131231269 out.
	 */
	public static final int ic_text_holo_dark = 2131231270;
	public static final int ic_text_holo_light = 2131231271;
	public static final int ic_threeday = 2131231272;
	public static final int ic_threeday_selected = 2131231273;
	/**
	 * Both fields here are blank finals with no plain ic_txt field beside them. The static block
	 * gives them 2131231274 and 2131231275, between 2131231273 above and 2131231276 below.
	 */
	public static final int ic_txt_locked;
	public static final int ic_txt_other;
	public static final int ic_unread_invites = 2131231276;
	public static final int ic_unread_invites_selected = 2131231277;
	public static final int ic_update_calendar = 2131231278;
	public static final int ic_update_contacts = 2131231279;
	public static final int ic_update_email = 2131231280;
	public static final int ic_update_notes = 2131231281;
	public static final int ic_update_tasks = 2131231282;
	/**
	 * ic_video and ic_video_locked are blank finals assigned 2131231283 and 2131231284. These fill
	 * the slot between 2131231282 and 2131231285.
	 */
	public static final int ic_video;
	public static final int ic_video_locked;
	public static final int ic_warning_black_24dp = 2131231285;
	public static final int ic_week = 2131231286;
	public static final int ic_week_selection = 2131231287;
	public static final int ic_work_week = 2131231288;
	public static final int ic_work_week_selected = 2131231289;
	/**
	 * ic_xls and ic_xls_locked are blank finals assigned 2131231290 and 2131231291, between
	 * 2131231289 and 2131231292.
	 */
	public static final int ic_xls;
	public static final int ic_xls_locked;
	public static final int ic_yearview = 2131231292;
	public static final int ic_yearview_selected = 2131231293;
	/**
	 * ic_zip and ic_zip_locked are blank finals assigned 2131231294 and 2131231295, between
	 * 2131231293 and 2131231296. This is the last blank-final pair of the ic_ block.
	 */
	public static final int ic_zip;
	public static final int ic_zip_locked;
	public static final int image_48 = 2131231296;
	public static final int image_grey_48 = 2131231297;
	public static final int indeterminate_static = 2131231298;
	public static final int invitee_available = 2131231299;
	public static final int invitee_busy = 2131231300;
	public static final int italic_48 = 2131231301;
	public static final int italic_grey_48 = 2131231302;
	public static final int launcher_background = 2131231303;
	/**
	 * The values jump from 2131231303 to 2131231307, and the next lines skip further: 2131231312
	 * follows, then 2131231321. Many values in this range are unused by this class.
	 */
	public static final int list_activated_holo = 2131231307;
	public static final int list_background_holo = 2131231312;
	public static final int list_div_top_btm_email_widget_holo = 2131231321;
	public static final int list_focused_holo = 2131231324;
	public static final int list_focused_maas360 = 2131231325;
	public static final int list_item_divider_background = 2131231327;
	public static final int list_multi_left_activated_holo = 2131231330;
	public static final int list_multi_left_focused_holo = 2131231331;
	public static final int list_multi_left_pressed_holo = 2131231332;
	public static final int list_multi_left_primary_holo = 2131231333;
	public static final int list_multi_left_secondary_holo = 2131231334;
	public static final int list_pressed_holo = 2131231335;
	public static final int list_pressed_holo_light = 2131231336;
	public static final int list_primary_holo = 2131231337;
	public static final int list_secondary_holo = 2131231339;
	public static final int list_section_divider_holo_custom = 2131231340;
	public static final int list_selected_holo = 2131231341;
	public static final int list_selector_disabled_holo_dark = 2131231342;
	public static final int list_title_holo = 2131231343;
	/**
	 * After 2131231343 the values skip 2131231344. The following lines then run one apart up to
	 * 2131231369.
	 */
	public static final int m3_avd_hide_password = 2131231345;
	public static final int m3_avd_show_password = 2131231346;
	public static final int m3_bottom_sheet_drag_handle = 2131231347;
	public static final int m3_password_eye = 2131231348;
	public static final int m3_popupmenu_background_overlay = 2131231349;
	public static final int m3_radiobutton_ripple = 2131231350;
	public static final int m3_selection_control_ripple = 2131231351;
	public static final int m3_tabs_background = 2131231352;
	public static final int m3_tabs_line_indicator = 2131231353;
	public static final int m3_tabs_rounded_line_indicator = 2131231354;
	public static final int m3_tabs_transparent_background = 2131231355;
	public static final int maas_notify = 2131231356;
	public static final int maas_notify_small = 2131231357;
	public static final int marker = 2131231358;
	public static final int material_cursor_drawable = 2131231359;
	public static final int material_ic_calendar_black_24dp = 2131231360;
	public static final int material_ic_clear_black_24dp = 2131231361;
	public static final int material_ic_edit_black_24dp = 2131231362;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231363;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231364;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231365;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231366;
	public static final int material_ic_menu_arrow_down_black_24dp = 2131231367;
	public static final int material_ic_menu_arrow_up_black_24dp = 2131231368;
	public static final int menu_dropdown_panel_maas360 = 2131231369;
	public static final int minical_bg_shadow_holo_light = 2131231372;
	/**
	 * This run is consecutive: 2131231373 here plus 36 lines gives 2131231409 on the
	 * mtrl_tabs_default_indicator line, which matches, so no value is skipped in between.
	 */
	public static final int mtrl_bottomsheet_drag_handle = 2131231373;
	public static final int mtrl_checkbox_button = 2131231374;
	public static final int mtrl_checkbox_button_checked_unchecked = 2131231375;
	public static final int mtrl_checkbox_button_icon = 2131231376;
	public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231377;
	public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231378;
	public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231379;
	public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231380;
	public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231381;
	public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231382;
	public static final int mtrl_checkbox_button_unchecked_checked = 2131231383;
	public static final int mtrl_dialog_background = 2131231384;
	public static final int mtrl_dropdown_arrow = 2131231385;
	public static final int mtrl_ic_arrow_drop_down = 2131231386;
	public static final int mtrl_ic_arrow_drop_up = 2131231387;
	public static final int mtrl_ic_cancel = 2131231388;
	public static final int mtrl_ic_check_mark = 2131231389;
	public static final int mtrl_ic_checkbox_checked = 2131231390;
	public static final int mtrl_ic_checkbox_unchecked = 2131231391;
	public static final int mtrl_ic_error = 2131231392;
	public static final int mtrl_ic_indeterminate = 2131231393;
	public static final int mtrl_navigation_bar_item_background = 2131231394;
	public static final int mtrl_popupmenu_background = 2131231395;
	public static final int mtrl_popupmenu_background_overlay = 2131231396;
	public static final int mtrl_switch_thumb = 2131231397;
	public static final int mtrl_switch_thumb_checked = 2131231398;
	public static final int mtrl_switch_thumb_checked_pressed = 2131231399;
	public static final int mtrl_switch_thumb_checked_unchecked = 2131231400;
	public static final int mtrl_switch_thumb_pressed = 2131231401;
	public static final int mtrl_switch_thumb_pressed_checked = 2131231402;
	public static final int mtrl_switch_thumb_pressed_unchecked = 2131231403;
	public static final int mtrl_switch_thumb_unchecked = 2131231404;
	public static final int mtrl_switch_thumb_unchecked_checked = 2131231405;
	public static final int mtrl_switch_thumb_unchecked_pressed = 2131231406;
	public static final int mtrl_switch_track = 2131231407;
	public static final int mtrl_switch_track_decoration = 2131231408;
	public static final int mtrl_tabs_default_indicator = 2131231409;
	public static final int navigation_empty_icon = 2131231410;
	public static final int navigator_calendar = 2131231411;
	public static final int navigator_calendar_selected = 2131231412;
	public static final int navigator_contact = 2131231413;
	public static final int navigator_contact_selected = 2131231414;
	public static final int navigator_doc = 2131231415;
	public static final int navigator_email = 2131231416;
	public static final int navigator_email_selected = 2131231417;
	public static final int navigator_launcher = 2131231418;
	public static final int new_button_background = 2131231419;
	public static final int notes = 2131231420;
	public static final int notification_action_background = 2131231421;
	public static final int notification_bg = 2131231422;
	public static final int notification_bg_low = 2131231423;
	public static final int notification_bg_low_normal = 2131231424;
	public static final int notification_bg_low_pressed = 2131231425;
	public static final int notification_bg_normal = 2131231426;
	public static final int notification_bg_normal_pressed = 2131231427;
	public static final int notification_big_doc_store = 2131231428;
	public static final int notification_icon_background = 2131231429;
	public static final int notification_oversize_large_icon_bg = 2131231430;
	public static final int notification_small_calendar = 2131231431;
	public static final int notification_small_doc_store = 2131231432;
	public static final int notification_small_email = 2131231433;
	public static final int notification_small_task = 2131231434;
	public static final int notification_template_icon_bg = 2131231435;
	public static final int notification_template_icon_low_bg = 2131231436;
	public static final int notification_tile_bg = 2131231437;
	public static final int notify_panel_notification_icon_bg = 2131231438;
	public static final int numbers_48 = 2131231439;
	public static final int numbers_grey_48 = 2131231440;
	public static final int optimizing_db_img = 2131231441;
	/**
	 * others_protected is a blank final. The static block sets it to 2131231442, the only value
	 * between 2131231441 above and 2131231443 below.
	 */
	public static final int others_protected;
	public static final int panel_content = 2131231443;
	public static final int panel_favorites_holo_light = 2131231444;
	public static final int panel_message = 2131231445;
	public static final int panel_month_event_holo_light = 2131231446;
	public static final int people = 2131231447;
	public static final int permission_launcher_background = 2131231448;
	/**
	 * 2131231449 is skipped before this line. 2131231457 and 2131231458, and later 2131231460 and
	 * 2131231461, are skipped in the lines that follow.
	 */
	public static final int pressed_background_maas360 = 2131231450;
	public static final int progress_bg_maas360 = 2131231451;
	public static final int progress_horizontal_maas360 = 2131231452;
	public static final int progress_primary_maas360 = 2131231453;
	public static final int progress_secondary_maas360 = 2131231454;
	public static final int quick_dial = 2131231455;
	public static final int quickcon_background_texture = 2131231456;
	public static final int radial_fade = 2131231459;
	public static final int refresh_icon = 2131231462;
	public static final int reminder = 2131231463;
	public static final int repetition = 2131231464;
	public static final int resume = 2131231465;
	public static final int rich_text_actions_border = 2131231466;
	public static final int right = 2131231467;
	/**
	 * The values jump from 2131231467 to 2131231476. The eight values 2131231468 to 2131231475
	 * belong to no field.
	 */
	public static final int section_background = 2131231476;
	/**
	 * Both lines here are blank finals. The static block gives them 2131231477 and 2131231479, so
	 * 2131231478 between them and 2131231480 to 2131231482 after them stay unused before
	 * 2131231483 on the next constant.
	 */
	public static final int secure_editor_icon;
	public static final int secure_viewer_icon;
	public static final int selectable_background_maas360 = 2131231483;
	public static final int settings_menu_icon = 2131231484;
	/**
	 * 2131231485 is skipped before this line, and 2131231498 and 2131231518 are skipped further
	 * down.
	 */
	public static final int snooze = 2131231486;
	public static final int spinner_ab_default_maas360 = 2131231487;
	public static final int spinner_ab_disabled_maas360 = 2131231488;
	public static final int spinner_ab_focused_maas360 = 2131231489;
	public static final int spinner_ab_pressed_maas360 = 2131231490;
	public static final int spinner_background_ab_maas360 = 2131231491;
	public static final int spinner_default_holo_dark = 2131231492;
	public static final int stat_notify_calendar = 2131231493;
	public static final int stat_notify_calendar_multiple = 2131231494;
	public static final int stat_notify_email_generic = 2131231495;
	public static final int strikethrough_48 = 2131231496;
	public static final int strikethrough_grey_48 = 2131231497;
	public static final int sym_action_audiochat_holo_light = 2131231499;
	public static final int sym_action_videochat_holo_light = 2131231500;
	public static final int tab_indicator_ab_maas360 = 2131231501;
	public static final int tab_selected_focused_holo = 2131231502;
	public static final int tab_selected_focused_maas360 = 2131231503;
	public static final int tab_selected_holo = 2131231504;
	public static final int tab_selected_maas360 = 2131231505;
	public static final int tab_selected_pressed_holo = 2131231506;
	public static final int tab_selected_pressed_maas360 = 2131231507;
	public static final int tab_unselected_focused_holo = 2131231508;
	public static final int tab_unselected_focused_maas360 = 2131231509;
	public static final int tab_unselected_holo = 2131231510;
	public static final int tab_unselected_pressed_holo = 2131231511;
	public static final int tab_unselected_pressed_maas360 = 2131231512;
	public static final int tasks_importance = 2131231513;
	public static final int tasks_recurrence = 2131231514;
	public static final int test_level_drawable = 2131231515;
	public static final int timeline_indicator_activated_holo_light = 2131231516;
	public static final int today_blue_week_holo_light = 2131231517;
	public static final int tooltip_frame_dark = 2131231519;
	public static final int tooltip_frame_light = 2131231520;
	public static final int underline_48 = 2131231521;
	public static final int underline_grey_48 = 2131231522;
	public static final int unknown_source = 2131231523;
	public static final int until = 2131231524;
	public static final int utils_button_background_selector = 2131231525;
	public static final int utils_button_text_color_change_selector = 2131231526;
	public static final int visible = 2131231527;
	public static final int whatsnew_background = 2131231528;
	public static final int whatsnew_button_background = 2131231529;
	public static final int whatsnew_button_background_selector = 2131231530;
	public static final int whatsnew_button_pressed_background = 2131231531;
	public static final int whatsnew_dot_selected = 2131231532;
	public static final int whatsnew_dot_unselected = 2131231533;
	public static final int whatsnew_skip_button_background = 2131231534;
	/**
	 * After 2131231534 the values skip 2131231535. The next line, 2131231537, is the largest value
	 * in the class, larger than any value assigned in the static block.
	 */
	public static final int yubikit_dialog_bg = 2131231536;
	public static final int yubikit_ykfamily = 2131231537;

	// These ids are assigned at class initialization, so they are not compile-time constants
	static {
		// The static block runs once, when the class is initialized. Reading one of the inlined
		// constants from another class does not trigger initialization, because that value is
		// already copied into the caller, but reading a blank final such as ic_audio does. Each
		// assignment here must happen exactly once: removing one line or repeating one is a
		// compile error. No assignment reads another field, so the order of these lines does not
		// change any result.
		ic_audio = 2131231076;
		ic_audio_locked = 2131231077;
		ic_doc = 2131231121;
		ic_doc_locked = 2131231122;
		ic_images = 2131231160;
		ic_images_locked = 2131231161;
		ic_pdf = 2131231234;
		ic_pdf_locked = 2131231235;
		ic_ppt = 2131231240;
		ic_ppt_locked = 2131231241;
		// There is no plain ic_txt here, only the two fields declared as a pair. They take the
		// consecutive values that fill the slot between 2131231273 and 2131231276.
		ic_txt_locked = 2131231274;
		ic_txt_other = 2131231275;
		ic_video = 2131231283;
		ic_video_locked = 2131231284;
		ic_xls = 2131231290;
		ic_xls_locked = 2131231291;
		ic_zip = 2131231294;
		ic_zip_locked = 2131231295;
		// others_protected gets its value here. It is the only blank final outside the
		// two-per-line icon pairs and the two last fields.
		others_protected = 2131231442;
		// These two values are two apart, with 2131231478 between them assigned to no field. Their
		// declarations appear in the same order higher up.
		secure_editor_icon = 2131231477;
		secure_viewer_icon = 2131231479;
	}
}
