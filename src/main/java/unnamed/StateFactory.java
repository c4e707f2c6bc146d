/*
 * Builds the singleton decoder table for the graceful shutdown request value. The action for the
 * SEQUENCE creates the StateEntry that later actions fill in. Each field action reads an integer
 * within its upper bound and stores it. Both fields default to 0, so every state after the
 * SEQUENCE lets the value end there.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * The grammar of the graceful shutdown request value:
 * SEQUENCE { timeOffline INTEGER (0..720) DEFAULT 0, delay [0] INTEGER (0..86400) DEFAULT 0 }
 */
public final class StateFactory extends AbstractDecoder<StateContext>
{
    private static final StateFactory INSTANCE = new StateFactory();

    public static StateFactory getInstance()
    {
        return INSTANCE;
    }

    @SuppressWarnings( "unchecked" )
    private StateFactory()
    {
        setName( StateFactory.class.getName() );
        // Rows stop before LAST_GRACEFUL_SHUTDOWN_STATE, with one column per tag byte.
        transitions = ( StateTransition<StateContext>[][] ) Array.newInstance( StateTransition.class,
            ShutdownState.LAST_GRACEFUL_SHUTDOWN_STATE.ordinal(), 256 );

        add( ShutdownState.START_STATE, ShutdownState.GRACEFUL_SHUTDOWN_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(),
            new ErrorHandlerBase<StateContext>( "Init GracefulShutdown" )
            {
                @Override
                public void action( StateContext container )
                {
                    container.setState( new StateEntry() );
                    // An empty sequence is already complete, with both fields left at 0.
                    container.setEndAllowed( true );
                }
            } );
        add( ShutdownState.GRACEFUL_SHUTDOWN_SEQUENCE_STATE, ShutdownState.TIME_OFFLINE_STATE, DerTag.INTEGER.getValue(),
            new ErrorHandlerBase<StateContext>( "GracefulShutdown timeOffline" )
            {
                @Override
                public void action( StateContext container ) throws DecodeException
                {
                    container.getState().setTimeOffline( read( container, 720 ) );
                    container.setEndAllowed( true );
                }
            } );

        ErrorHandlerBase<StateContext> delay = new ErrorHandlerBase<StateContext>( "GracefulShutdown delay" )
        {
            @Override
            public void action( StateContext container ) throws DecodeException
            {
                container.getState().setDelay( read( container, 86400 ) );
                container.setEndAllowed( true );
            }
        };
        // Tag 0x80 is delay's context-specific [0]. It may follow the sequence directly when
        // timeOffline is absent, or follow timeOffline, so one handler serves both transitions.
        add( ShutdownState.GRACEFUL_SHUTDOWN_SEQUENCE_STATE, ShutdownState.DELAY_STATE, 0x80, delay );
        add( ShutdownState.TIME_OFFLINE_STATE, ShutdownState.DELAY_STATE, 0x80, delay );
    }

    static int read( AbstractFsmContext container, int max ) throws DecodeException
    {
        try
        {
            // Parses the current TLV's value with 0 and max as bounds. A ParseException becomes a
            // DecodeException with the same message and cause.
            return DerefAliasParser.parse( container.getCurrentTlv().getValue(), 0, max );
        }
        catch ( ParseException pe )
        {
            throw new DecodeException( pe.getMessage(), pe );
        }
    }

    private void add( ShutdownState from, ShutdownState to, int tag, ErrorHandlerBase<StateContext> action )
    {
        transitions[from.ordinal()][tag & 0xFF] = new StateTransition<StateContext>( from, to, tag, action );
    }
}
