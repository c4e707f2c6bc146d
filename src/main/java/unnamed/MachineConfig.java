/*
 * Builds, once, the transition table that drives decoding of a virtual list view request control
 * value. Each entry maps a state and a tag byte to the next state, plus an optional action that
 * stores the decoded value on the StateHolder's listener. The single instance is shared through
 * defaultConfig, so the table must not be changed after construction. After beforeCount and
 * afterCount, decoding takes one of two branches: a [0] offset choice carrying offset and
 * contentCount, or an assertion value. Either branch may then end with a contextId.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * The grammar of the virtual list view request control value.
 */
public final class MachineConfig extends AbstractDecoder<StateHolder>
{
    private static final MachineConfig INSTANCE = new MachineConfig();

    public static MachineConfig defaultConfig()
    {
        return INSTANCE;
    }

    @SuppressWarnings( "unchecked" )
    private MachineConfig()
    {
        setName( MachineConfig.class.getName() );
        // There is one row for each state before END_STATE (nine rows) and one column for every
        // possible tag byte; a slot that is never set stays null.
        transitions = ( StateTransition<StateHolder>[][] ) Array.newInstance( StateTransition.class, MachineState.END_STATE.ordinal(), 256 );

        // The outer SEQUENCE only moves the state, so it needs no action.
        add( MachineState.START_STATE, MachineState.VLV_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(), null );
        add( MachineState.VLV_SEQUENCE_STATE, MachineState.BEFORE_COUNT_STATE, DerTag.INTEGER.getValue(), new VirtualListBeforeCountHandler() );
        add( MachineState.BEFORE_COUNT_STATE, MachineState.AFTER_COUNT_STATE, DerTag.INTEGER.getValue(),
            new ActionHandler<StateHolder>( "VirtualListViewRequest AfterCount" )
            {
                @Override
                public void handle( int value, StateHolder container )
                {
                    container.getListener().setAfterCount( value );
                }
            } );
        // 0xA0 is the constructed context-specific tag [0] that opens the byOffset choice.
        add( MachineState.AFTER_COUNT_STATE, MachineState.BY_OFFSET_STATE, 0xA0, null );
        add( MachineState.BY_OFFSET_STATE, MachineState.OFFSET_STATE, DerTag.INTEGER.getValue(),
            new ActionHandler<StateHolder>( "VirtualListViewRequest Offset" )
            {
                @Override
                public void handle( int value, StateHolder container )
                {
                    container.getListener().setOffset( value );
                }
            } );
        add( MachineState.OFFSET_STATE, MachineState.CONTENT_COUNT_STATE, DerTag.INTEGER.getValue(), new VirtualListContentCountRequest() );

        ResponseHandler<StateHolder> assertionValue = new ResponseHandler<StateHolder>( "VirtualListViewRequest AssertionValue", true )
        {
            @Override
            public void handle( byte[] value, StateHolder container )
            {
                container.getListener().setAssertionValue( value );
                // Once the assertion value is read, the value may end here, because contextId is
                // optional.
                container.setEndAllowed( true );
            }
        };
        // 0x81 is the primitive context-specific tag [1], the alternative to the [0] branch from
        // the same state.
        add( MachineState.AFTER_COUNT_STATE, MachineState.ASSERTION_VALUE_STATE, 0x81, assertionValue );

        ResponseHandler<StateHolder> contextId = new ResponseHandler<StateHolder>( "VirtualListViewRequest ContextId", true )
        {
            @Override
            public void handle( byte[] value, StateHolder container )
            {
                container.getListener().setContextId( value );
                container.setEndAllowed( true );
            }
        };
        add( MachineState.CONTENT_COUNT_STATE, MachineState.CONTEXT_ID_STATE, DerTag.OCTET_STRING.getValue(), contextId );
        // Both branches share a single contextId handler.
        add( MachineState.ASSERTION_VALUE_STATE, MachineState.CONTEXT_ID_STATE, DerTag.OCTET_STRING.getValue(), contextId );
    }

    private void add( MachineState from, MachineState to, int tag, ErrorHandlerBase<StateHolder> action )
    {
        // The mask maps a negative byte tag into 0..255; for example (byte)0xA0, which is -96,
        // lands in column 160. A second add for the same state and tag replaces the first.
        transitions[from.ordinal()][tag & 0xFF] = new StateTransition<StateHolder>( from, to, tag, action );
    }
}
