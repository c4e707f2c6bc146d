/*
 * Builds, once, the state-transition table that decodes the DER value of a graceful disconnect
 * notice. The table is indexed by the current state and the tag byte. Each transition names its
 * target state and an action. The action stores a decoded field in the container's data and sets
 * whether the value may end at that point. timeOffline goes to setCount, delay goes to setIndex,
 * and each referral string is added to the data's store.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * The grammar of the graceful disconnect notice value:
 * SEQUENCE { timeOffline INTEGER (0..720) DEFAULT 0, delay [0] INTEGER (0..86400) DEFAULT 0,
 * replicatedContexts Referral OPTIONAL }
 */
public final class SessionDefaults extends AbstractDecoder<DataState>
{
    private static final SessionDefaults INSTANCE = new SessionDefaults();

    public static SessionDefaults getInstance()
    {
        return INSTANCE;
    }

    @SuppressWarnings( "unchecked" )
    private SessionDefaults()
    {
        setName( SessionDefaults.class.getName() );
        // The table has one row for each state before END_STATE and one column for each tag byte
        // 0..255. Any state and tag pair not added below stays null.
        transitions = ( StateTransition<DataState>[][] ) Array.newInstance( StateTransition.class, SessionStateIds.END_STATE.ordinal(), 256 );

        // Ending is allowed right after the SEQUENCE tag, because every field in it is DEFAULT or
        // OPTIONAL.
        add( SessionStateIds.START_STATE, SessionStateIds.GRACEFUL_DISCONNECT_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(),
            new ErrorHandlerBase<DataState>( "Init GracefulDisconnect" )
            {
                @Override
                public void action( DataState container )
                {
                    container.setEndAllowed( true );
                }
            } );
        add( SessionStateIds.GRACEFUL_DISCONNECT_SEQUENCE_STATE, SessionStateIds.TIME_OFFLINE_STATE, DerTag.INTEGER.getValue(),
            new ErrorHandlerBase<DataState>( "GracefulDisconnect timeOffline" )
            {
                @Override
                public void action( DataState container ) throws DecodeException
                {
                    // 720 is the grammar's upper limit for timeOffline and is passed to
                    // StateFactory.read. The delay action passes 86400 the same way.
                    container.getData().setCount( StateFactory.read( container, 720 ) );
                    container.setEndAllowed( true );
                }
            } );

        ErrorHandlerBase<DataState> delay = new ErrorHandlerBase<DataState>( "GracefulDisconnect delay" )
        {
            @Override
            public void action( DataState container ) throws DecodeException
            {
                container.getData().setIndex( StateFactory.read( container, 86400 ) );
                container.setEndAllowed( true );
            }
        };
        // The delay carries context tag [0], which is byte 0x80. It can follow the SEQUENCE tag
        // directly when timeOffline is left at its default, or it can follow timeOffline. That is
        // why one action serves both transitions.
        add( SessionStateIds.GRACEFUL_DISCONNECT_SEQUENCE_STATE, SessionStateIds.DELAY_STATE, 0x80, delay );
        add( SessionStateIds.TIME_OFFLINE_STATE, SessionStateIds.DELAY_STATE, 0x80, delay );

        ErrorHandlerBase<DataState> contexts = new ErrorHandlerBase<DataState>( "GracefulDisconnect replicatedContexts" )
        {
            @Override
            public void action( DataState container )
            {
                // Once replicatedContexts opens, ending is disallowed until a referral string has
                // been read.
                container.setEndAllowed( false );
            }
        };
        add( SessionStateIds.GRACEFUL_DISCONNECT_SEQUENCE_STATE, SessionStateIds.REPLICATED_CONTEXTS_STATE, DerTag.SEQUENCE.getValue(), contexts );
        add( SessionStateIds.TIME_OFFLINE_STATE, SessionStateIds.REPLICATED_CONTEXTS_STATE, DerTag.SEQUENCE.getValue(), contexts );
        add( SessionStateIds.DELAY_STATE, SessionStateIds.REPLICATED_CONTEXTS_STATE, DerTag.SEQUENCE.getValue(), contexts );

        ResponseHandler<DataState> url = new ResponseHandler<DataState>( "GracefulDisconnect referral", false )
        {
            @Override
            public void handle( byte[] value, DataState container )
            {
                container.getData().getStore().addValue( ByteUtils2.utf8ToString( value ) );
                container.setEndAllowed( true );
            }
        };
        add( SessionStateIds.REPLICATED_CONTEXTS_STATE, SessionStateIds.REFERRAL_STATE, DerTag.OCTET_STRING.getValue(), url );
        // REFERRAL_STATE loops on itself, so any number of further referral strings can follow the
        // first, and each one allows the end again.
        add( SessionStateIds.REFERRAL_STATE, SessionStateIds.REFERRAL_STATE, DerTag.OCTET_STRING.getValue(), url );
    }

    private void add( SessionStateIds from, SessionStateIds to, int tag, ErrorHandlerBase<DataState> action )
    {
        // The mask 0xFF keeps the column index within 0..255. Adding the same state and tag twice
        // would overwrite the first transition.
        transitions[from.ordinal()][tag & 0xFF] = new StateTransition<DataState>( from, to, tag, action );
    }
}
