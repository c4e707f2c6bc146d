/*
 * Builds the transition table for decoding a password policy response value. The table is indexed
 * by the current state and the tag byte, and each cell names the next state and an optional
 * action. The grammar is: a SEQUENCE, then an optional warning [0xA0] holding either 0x80 or
 * graceAuthNsRemaining 0x81, then an optional error 0x81. Each action stores its value in the
 * machine's response and allows the input to end there.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * The grammar of the password policy response control value.
 */
public final class PolicyTransitions extends AbstractDecoder<StateMachineController>
{
    /**
     * Created once when the class loads; every decode shares this table.
     */
    private static final PolicyTransitions INSTANCE = new PolicyTransitions();

    public static PolicyTransitions getInstance()
    {
        return INSTANCE;
    }

    @SuppressWarnings( "unchecked" )
    private PolicyTransitions()
    {
        setName( PolicyTransitions.class.getName() );
        // The table has `END_STATE.ordinal()` rows of 256 tag slots, so `END_STATE` and any later
        // state cannot be a source state. Cells that `add` never sets stay null.
        transitions = ( StateTransition<StateMachineController>[][] ) Array.newInstance( StateTransition.class, PolicyState.END_STATE.ordinal(), 256 );

        // The SEQUENCE creates the response and allows the input to end, so an empty sequence is a
        // complete value.
        add( PolicyState.START_STATE, PolicyState.PPOLICY_SEQ_STATE, DerTag.SEQUENCE.getValue(),
            new ErrorHandlerBase<StateMachineController>( "PPolicy response" )
            {
                @Override
                public void action( StateMachineController container )
                {
                    container.getMachine().createResponse( true );
                    container.setEndAllowed( true );
                }
            } );
        // The warning wrapper has no action and does not allow an end, so a warning must hold one
        // of the two values below.
        add( PolicyState.PPOLICY_SEQ_STATE, PolicyState.PPOLICY_WARNING_TAG_STATE, 0xA0, null );
        add( PolicyState.PPOLICY_WARNING_TAG_STATE, PolicyState.PPOLICY_TIME_BEFORE_EXPIRATION_STATE, 0x80, new TimeBeforeExpirationHandler() );
        // Tag 0x81 means graceAuthNsRemaining here only because the source state is the warning
        // tag; after the sequence or a warning value, the same tag is the error.
        add( PolicyState.PPOLICY_WARNING_TAG_STATE, PolicyState.PPOLICY_GRACE_AUTHNS_REMAINING_STATE, 0x81,
            new ActionHandler<StateMachineController>( "PPolicy graceAuthNsRemaining" )
            {
                @Override
                public void handle( int value, StateMachineController container )
                {
                    container.getMachine().getResponse().setGraceAuthNsRemaining( value );
                    container.setEndAllowed( true );
                }
            } );

        // One handler instance serves all three transitions that lead to the error.
        ActionHandler<StateMachineController> error = new ActionHandler<StateMachineController>( "PPolicy error" )
        {
            @Override
            public void handle( int value, StateMachineController container )
            {
                container.getMachine().getResponse().setError( value );
                container.setEndAllowed( true );
            }
        };
        // The error may follow the sequence directly or either warning value.
        add( PolicyState.PPOLICY_SEQ_STATE, PolicyState.PPOLICY_ERROR_TAG_STATE, 0x81, error );
        add( PolicyState.PPOLICY_TIME_BEFORE_EXPIRATION_STATE, PolicyState.PPOLICY_ERROR_TAG_STATE, 0x81, error );
        add( PolicyState.PPOLICY_GRACE_AUTHNS_REMAINING_STATE, PolicyState.PPOLICY_ERROR_TAG_STATE, 0x81, error );
    }

    private void add( PolicyState from, PolicyState to, int tag, ErrorHandlerBase<StateMachineController> action )
    {
        // Masking with 0xFF keeps the tag inside the 256 columns. A second `add` for the same
        // state and tag replaces the first.
        transitions[from.ordinal()][tag & 0xFF] = new StateTransition<StateMachineController>( from, to, tag, action );
    }
}
