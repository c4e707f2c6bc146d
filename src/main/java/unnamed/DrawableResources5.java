/*
 * Holds int ids of drawable resources as public constants with no methods. Most are fixed at their
 * declarations. Three are assigned once in the static initializer.
 */
package unnamed;

@SuppressWarnings("unused")
public final class DrawableResources5 {

    public static final int ic_call_answer;

    public static final int ic_call_answer_low = 0x7f080171;

    public static final int ic_call_answer_video;

    public static final int ic_call_answer_video_low = 0x7f080173;

    public static final int ic_call_decline;

    public static final int ic_call_decline_low = 0x7f080175;

    public static final int notification_action_background = 0x7f0802bd;

    public static final int notification_bg = 0x7f0802be;

    public static final int notification_bg_low = 0x7f0802bf;

    public static final int notification_bg_low_normal = 0x7f0802c0;

    public static final int notification_bg_low_pressed = 0x7f0802c1;

    public static final int notification_bg_normal = 0x7f0802c2;

    public static final int notification_bg_normal_pressed = 0x7f0802c3;

    public static final int notification_icon_background = 0x7f0802c5;

    public static final int notification_oversize_large_icon_bg = 0x7f0802c6;

    public static final int notification_template_icon_bg = 0x7f0802cb;

    public static final int notification_template_icon_low_bg = 0x7f0802cc;

    public static final int notification_tile_bg = 0x7f0802cd;

    public static final int notify_panel_notification_icon_bg = 0x7f0802ce;

    static {
        // Because these three ids are assigned here, they are not compile-time constants. Other
        // classes read them at run time rather than copying the value in, and none can be used as
        // a switch case label. Each one sits just below its neighbouring _low id, e.g. 0x7f080170
        // and 0x7f080171.
        ic_call_answer = 0x7f080170;
        ic_call_answer_video = 0x7f080172;
        ic_call_decline = 0x7f080174;
    }
}
