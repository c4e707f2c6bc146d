/*
 * Holds fixed int identifiers for color resources, which other code passes wherever a color
 * resource id is expected; the class has no behavior.
 */
package unnamed;

public final class ColorResources2 {
  public static final int androidx_core_ripple_material_light = 2131099743;
  public static final int androidx_core_secondary_text_default_material_light = 2131099744;
  public static final int call_notification_answer_color = 2131099817;
  public static final int call_notification_decline_color = 2131099818;
  public static final int notification_action_color_filter = 2131100650;
  public static final int notification_icon_bg_color = 2131100651;
}
