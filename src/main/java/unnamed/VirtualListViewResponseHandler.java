package unnamed;

/** A class managing a VirtualListViewResponse response */
public class VirtualListViewResponseHandler extends ActionHandler<StatefulContext> {

    /**
     * Creates a new instance of VirtualListViewResponseHandler.
     */
    public VirtualListViewResponseHandler() {
        super("VirtualListViewResponse virtualListViewResult");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(int status, StatefulContext intermediateResponse) {
        // Getting back the VirtualListViewResult object from the code
        ObjectId virtualListViewResult = ObjectId.fromCode(status);

        intermediateResponse.getState().setIdentifier(virtualListViewResult);
        intermediateResponse.setEndAllowed(true);
    }
}
