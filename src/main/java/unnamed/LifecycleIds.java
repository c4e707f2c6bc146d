/*
 * Holds two int resource id constants, each named after the resource it identifies.
 */
package unnamed;

public final class LifecycleIds {
    public static final int report_drawn = 2131363079;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131363451;
}
