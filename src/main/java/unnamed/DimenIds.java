/*
 * Holds int resource ids for dimension values, each field named after its resource, for lookups
 * such as Resources.getDimensionPixelSize. The values must equal the ids assigned when the
 * resources were built. A changed number makes a lookup return another dimension or fail with
 * Resources.NotFoundException.
 */
package unnamed;

public final class DimenIds {
    /**
     * The values rise in the same order as the names sort, with gaps between some neighbours.
     */
    public static final int compat_button_inset_horizontal_material = 2131165313;
    public static final int compat_button_inset_vertical_material = 2131165314;
    public static final int compat_button_padding_horizontal_material = 2131165315;
    public static final int compat_button_padding_vertical_material = 2131165316;
    public static final int compat_control_corner_material = 2131165317;
    public static final int compat_notification_large_icon_max_height = 2131165318;
    public static final int compat_notification_large_icon_max_width = 2131165319;
    public static final int def_drawer_elevation = 2131165351;
    public static final int notification_action_icon_size = 2131166180;
    public static final int notification_action_text_size = 2131166181;
    public static final int notification_big_circle_margin = 2131166182;
    public static final int notification_content_margin_start = 2131166183;
    public static final int notification_large_icon_height = 2131166187;
    public static final int notification_large_icon_width = 2131166188;
    public static final int notification_main_column_padding_top = 2131166189;
    public static final int notification_media_narrow_margin = 2131166190;
    public static final int notification_right_icon_size = 2131166191;
    public static final int notification_right_side_padding_top = 2131166192;
    public static final int notification_small_icon_background_padding = 2131166193;
    public static final int notification_small_icon_size_as_large = 2131166194;
    public static final int notification_subtext_size = 2131166195;
    public static final int notification_top_pad = 2131166196;
    public static final int notification_top_pad_large_text = 2131166197;
}
