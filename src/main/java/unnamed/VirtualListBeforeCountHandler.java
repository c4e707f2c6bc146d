/*
 * Handler named "VirtualListViewRequest BeforeCount" that passes the received integer to the
 * holder's listener as its before-count.
 */
package unnamed;

public class VirtualListBeforeCountHandler extends ActionHandler<StateHolder> {
    public VirtualListBeforeCountHandler() {
        super("VirtualListViewRequest BeforeCount");
    }

    @Override
    public void handle(int i,
                       StateHolder stateHolder) {
        stateHolder.getListener().setBeforeCount(i);
    }
}
