/*
 * Holds the integer ids of boolean resources as compile-time constants, so callers can pass an id
 * where a boolean resource id is expected without looking it up by name. Nothing here reads a
 * resource value; each member is only a static final int.
 */
package unnamed;

/**
 * Wrapper for resource ids.
 * All elements in this class represent boolean resources.
 */
public final class BoolResourceIds {

    /**
     * The values rise but skip some numbers, so an id cannot be worked out from its neighbour and
     * each must equal the id of its own resource. Because these are compile-time constants, the
     * compiler copies them into the classes that use them, so a changed value only takes effect
     * once those classes are recompiled.
     */
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    /**
     * This value follows abc_config_actionMenuItemAllCaps with a gap: no constant here holds
     * 0x7f050002.
     */
    public static final int calendar_enabled = 0x7f050003;
    public static final int config_allow_export_to_sdcard = 0x7f050004;
    public static final int config_allow_import_from_sdcard = 0x7f050005;
    public static final int config_allow_share_visible_contacts = 0x7f050006;
    public static final int config_allow_sim_import = 0x7f050007;
    public static final int config_allow_users_select_all_vcard_import = 0x7f050008;
    public static final int config_browse_list_show_images = 0x7f050009;
    public static final int config_default_display_order_primary = 0x7f05000a;
    public static final int config_default_sort_order_primary = 0x7f05000b;
    public static final int config_default_title_order_suffix = 0x7f05000c;
    public static final int config_display_order_user_changeable = 0x7f05000d;
    public static final int config_editor_field_order_primary = 0x7f05000e;
    public static final int config_editor_include_phonetic_name = 0x7f05000f;
    public static final int config_enable_dialer_key_vibration = 0x7f050010;
    public static final int config_import_all_vcard_from_sdcard_automatically = 0x7f050011;
    public static final int config_show_group_action_in_action_bar = 0x7f050012;
    public static final int config_show_onscreen_dial_button = 0x7f050013;
    public static final int config_sort_order_user_changeable = 0x7f050014;
    public static final int config_use_two_panes = 0x7f050015;
    public static final int config_use_two_panes_in_favorites = 0x7f050016;
    public static final int contacts_enabled = 0x7f050017;
    public static final int email_enabled = 0x7f050018;
    public static final int expand_middle_view = 0x7f050019;
    public static final int is_both_mode_applicable = 0x7f05001a;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f05001b;
    public static final int notes_enabled = 0x7f05001d;
    public static final int show_home_icon = 0x7f050022;
    public static final int show_two_pane_search_result = 0x7f050023;
    public static final int tasks_enabled = 0x7f050025;
    public static final int use_two_pane = 0x7f050026;
}
