package unnamed;

/**
 * Handles the contextId element of a VirtualListViewResponse.
 */

public class VirtualListViewContextIdHandler extends ResponseHandler<StatefulContext>
{


    /**
     * Creates a new instance of this handler.
     */
    public VirtualListViewContextIdHandler()
    {
        super( "VirtualListViewResponse contextId",
            true );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void handle( byte[] message, StatefulContext context )
    {
        // Pass the received bytes on to the state
        context.getState().setContent(message);
        // Marks decoding complete once the contextId bytes have been handed to the state.
        context.setEndAllowed( true );
    }
}
