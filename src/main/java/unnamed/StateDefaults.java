/*
 * Builds a singleton decoder table for the virtual list view response. Each entry maps a state and
 * a tag byte to the next state and an action. Decoding walks a SEQUENCE, then two INTEGERs, an
 * ENUMERATED and an optional OCTET STRING, and stores each value in the container's State.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * The grammar of the virtual list view response control value:
 * SEQUENCE { targetPosition INTEGER, contentCount INTEGER, virtualListViewResult ENUMERATED,
 * contextID OCTET STRING OPTIONAL }
 */
public final class StateDefaults extends AbstractDecoder<StatefulContext>
{
    private static final StateDefaults INSTANCE = new StateDefaults();

    public static StateDefaults getInstance()
    {
        return INSTANCE;
    }

    @SuppressWarnings( "unchecked" )
    private StateDefaults()
    {
        setName( StateDefaults.class.getName() );
        // One row per state before END_STATE and one column per possible tag byte; cells never set
        // stay null.
        transitions = ( StateTransition<StatefulContext>[][] ) Array.newInstance( StateTransition.class, StateIds.END_STATE.ordinal(), 256 );

        // The SEQUENCE only opens the value, so no action runs for it.
        add( StateIds.START_STATE, StateIds.VLV_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(), null );
        add( StateIds.VLV_SEQUENCE_STATE, StateIds.TARGET_POSITION_STATE, DerTag.INTEGER.getValue(),
            new ActionHandler<StatefulContext>( "VirtualListViewResponse targetPosition" )
            {
                @Override
                public void handle( int value, StatefulContext container )
                {
                    // The target position is stored through setTagLength; the content count below
                    // goes through setLength.
                    container.getState().setTagLength( value );
                }
            } );
        add( StateIds.TARGET_POSITION_STATE, StateIds.CONTENT_COUNT_STATE, DerTag.INTEGER.getValue(),
            new ActionHandler<StatefulContext>( "VirtualListViewResponse contentCount" )
            {
                @Override
                public void handle( int value, StatefulContext container )
                {
                    container.getState().setLength( value );
                }
            } );
        add( StateIds.CONTENT_COUNT_STATE, StateIds.RESULT_STATE, DerTag.ENUMERATED.getValue(), new VirtualListViewResponseHandler() );
        // This transition leaves only from RESULT_STATE, so the context id can appear at most
        // once, and only after the result.
        add( StateIds.RESULT_STATE, StateIds.CONTEXT_ID_STATE, DerTag.OCTET_STRING.getValue(), new VirtualListViewContextIdHandler() );
    }

    private void add( StateIds from, StateIds to, int tag, ErrorHandlerBase<StatefulContext> action )
    {
        // The tag is masked to 0..255 so that it can index a column.
        transitions[from.ordinal()][tag & 0xFF] = new StateTransition<StatefulContext>( from, to, tag, action );
    }
}
