/*
 * Passes its integer argument to the holder's listener as the content count, then marks the holder
 * as allowed to end.
 */
package unnamed;

public class VirtualListContentCountRequest extends ActionHandler<StateHolder> {

    public VirtualListContentCountRequest() {
        super("VirtualListViewRequest ContentCount");
    }

    @Override
    public void handle(int selectedIndex, StateHolder thisInstance) {
        thisInstance.getListener().setContentCount(selectedIndex);
        thisInstance.setEndAllowed(true);
    }
}
