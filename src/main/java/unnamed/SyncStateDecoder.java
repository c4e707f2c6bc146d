/*
 * Holds one shared transition table for decoding the sync state value. Its rows are indexed by
 * SyncState ordinal and its columns by tag byte. The accepted order is SEQUENCE, then the
 * ENUMERATED state, then the entryUUID OCTET STRING, then an optional cookie OCTET STRING. Each
 * handler stores its field on the control held by the ProtocolStateMachine.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * The grammar of the sync state control value.
 */
public final class SyncStateDecoder extends AbstractDecoder<ProtocolStateMachine>
{
    private static final SyncStateDecoder INSTANCE = new SyncStateDecoder();

    public static SyncStateDecoder getInstance()
    {
        return INSTANCE;
    }

    @SuppressWarnings( "unchecked" )
    private SyncStateDecoder()
    {
        setName( SyncStateDecoder.class.getName() );
        // The table gets one row per state below LAST_SYNC_STATE_VALUE_STATE, so that state itself
        // has no row. It has 256 columns, one for each value a single tag byte can take.
        transitions = ( StateTransition<ProtocolStateMachine>[][] ) Array.newInstance( StateTransition.class,
            SyncState.LAST_SYNC_STATE_VALUE_STATE.ordinal(), 256 );

        // The SEQUENCE tag only moves the state forward; it sets no field.
        add( SyncState.START_STATE, SyncState.SYNC_STATE_VALUE_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(), null );
        add( SyncState.SYNC_STATE_VALUE_SEQUENCE_STATE, SyncState.SYNC_TYPE_STATE, DerTag.ENUMERATED.getValue(),
            new ActionHandler<ProtocolStateMachine>( "SyncStateValue state" )
            {
                @Override
                public void handle( int value, ProtocolStateMachine container ) throws DecodeException
                {
                    // The state must be 0 to 3 (present, add, modify or delete). A value of 4, for
                    // example, throws with that range in the message.
                    if ( value > 3 )
                    {
                        throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00038_VALUE_NOT_IN_RANGE, value, 0, 3 ) );
                    }

                    container.getState().setSyncStateType( value );
                }
            } );
        add( SyncState.SYNC_TYPE_STATE, SyncState.SYNC_UUID_STATE, DerTag.OCTET_STRING.getValue(),
            new ResponseHandler<ProtocolStateMachine>( "SyncStateValue entryUUID", false )
            {
                @Override
                public void handle( byte[] value, ProtocolStateMachine container )
                {
                    container.getState().setEntryUuid( value );
                    // Once the UUID is read the value may end here, which is what makes the cookie
                    // optional.
                    container.setEndAllowed( true );
                }
            } );
        add( SyncState.SYNC_UUID_STATE, SyncState.COOKIE_STATE, DerTag.OCTET_STRING.getValue(),
            new ResponseHandler<ProtocolStateMachine>( "SyncStateValue cookie", true )
            {
                @Override
                public void handle( byte[] value, ProtocolStateMachine container )
                {
                    container.getState().setCookie( value );
                    // Any bytes after the cookie have no transition out of COOKIE_STATE.
                    container.setEndAllowed( true );
                }
            } );
    }

    private void add( SyncState from, SyncState to, int tag, ErrorHandlerBase<ProtocolStateMachine> action )
    {
        // Masking with 0xFF keeps a tag that arrived as a sign-extended byte inside the 0 to 255
        // column range.
        transitions[from.ordinal()][tag & 0xFF] = new StateTransition<ProtocolStateMachine>( from, to, tag, action );
    }
}
