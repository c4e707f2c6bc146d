/*
 * Callback pair for an action view being collapsed or expanded; deprecated.
 */
package unnamed;

@Deprecated
public interface ActionViewListener {
    void onActionViewCollapsed();

    void onActionViewExpanded();
}
