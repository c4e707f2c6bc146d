/*
 * A singleton decoder grammar whose table accepts only the order SEQUENCE, INTEGER flags, INTEGER
 * maxReturnLength, OCTET STRING cookie, storing each value on the container's presenter. All
 * decoding state lives in the container, because every caller of create shares the one grammar.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * The grammar of the DirSync control value:
 * SEQUENCE { flags INTEGER, maxReturnLength INTEGER, cookie OCTET STRING }
 */
public final class Defaults extends AbstractDecoder<PresenterHolder>
{
    private static final Defaults INSTANCE = new Defaults();

    public static Defaults create()
    {
        return INSTANCE;
    }

    @SuppressWarnings( "unchecked" )
    private Defaults()
    {
        setName( Defaults.class.getName() );
        // One row per state before END_STATE and one column per tag octet value, which is why add
        // indexes the column by tag & 0xFF.
        transitions = ( StateTransition<PresenterHolder>[][] ) Array.newInstance( StateTransition.class, TransitionStates.END_STATE.ordinal(), 256 );

        add( TransitionStates.START_STATE, TransitionStates.DIRSYNC_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(), null );
        add( TransitionStates.DIRSYNC_SEQUENCE_STATE, TransitionStates.FLAGS_STATE, DerTag.INTEGER.getValue(),
            new ErrorHandlerBase<PresenterHolder>( "DirSync flags" )
            {
                @Override
                public void action( PresenterHolder container ) throws DecodeException
                {
                    try
                    {
                        // The flags are parsed from the raw INTEGER value octets over the whole
                        // int range; a ParseException is rewrapped because action may only throw
                        // the DecodeException it declares.
                        container.getPresenter().setFlags( DerefAliasParser.parse( container.getCurrentTlv().getValue(), Integer.MIN_VALUE, Integer.MAX_VALUE ) );
                    }
                    catch ( ParseException pe )
                    {
                        throw new DecodeException( pe.getMessage(), pe );
                    }
                }
            } );
        add( TransitionStates.FLAGS_STATE, TransitionStates.MAX_RETURN_LENGTH_STATE, DerTag.INTEGER.getValue(),
            new ActionHandler<PresenterHolder>( "DirSync maxReturnLength" )
            {
                @Override
                public void handle( int value, PresenterHolder container )
                {
                    container.getPresenter().setCount( value );
                }
            } );
        add( TransitionStates.MAX_RETURN_LENGTH_STATE, TransitionStates.COOKIE_STATE, DerTag.OCTET_STRING.getValue(),
            new ResponseHandler<PresenterHolder>( "DirSync cookie", true )
            {
                @Override
                public void handle( byte[] value, PresenterHolder container )
                {
                    container.getPresenter().setPayload( value );
                    // Ending is allowed only once the cookie, the last field of the sequence, has
                    // been read.
                    container.setEndAllowed( true );
                }
            } );
    }

    private void add( TransitionStates from, TransitionStates to, int tag, ErrorHandlerBase<PresenterHolder> action )
    {
        // A later add for the same state and tag would overwrite this cell.
        transitions[from.ordinal()][tag & 0xFF] = new StateTransition<PresenterHolder>( from, to, tag, action );
    }
}
