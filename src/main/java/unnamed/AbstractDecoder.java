/*
 * Runs one step of a grammar kept as a table: executeAction finds the transition for the context's
 * state and current TLV tag, runs its action if it has one, and then moves the context to that
 * transition's target state.
 */
package unnamed;

/**
 * A grammar held as a table of transitions indexed by state ordinal and tag byte.
 */
public abstract class AbstractDecoder<C extends FsmContext> implements Decoder<C>
{
    public String name;
    public StateTransition<C>[][] transitions;

    @Override
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @Override
    public void executeAction( C context ) throws DecodeException
    {
        Enum<?> state = context.getTransition();
        int tag = context.getCurrentTlv().getTag() & 0xFF;
        // The tag is masked to 0..255, so a tag byte such as 0xA0 indexes column 160 rather than
        // -96. An ordinal past the table's rows counts as no transition.
        StateTransition<C> transition = state.ordinal() < transitions.length ? transitions[state.ordinal()][tag] : null;

        if ( transition == null )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00042_BAD_TRANSITION_FROM_STATE,
                Integer.toHexString( tag ), state, name ) );
        }

        if ( transition.hasAction() )
        {
            transition.getAction().accept( context );
        }

        context.setState( transition.getToState() );
    }
}
