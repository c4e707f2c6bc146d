package unnamed;

/**
 * The part every decoding state shares: the grammar, the state it is in, the current TLV and
 * whether the PDU may end.
 */
public abstract class AbstractFsmContext implements FsmContext
{
    public Decoder<?> stateMachine;
    public Enum<?> state;
    public Tlv currentTlv;
    public boolean endAllowed;

    public void setStateMachine( Decoder<?> stateMachine )
    {
        this.stateMachine = stateMachine;
    }

    @Override
    public Decoder<?> getStateMachine()
    {
        return stateMachine;
    }

    /**
     * Sets the grammar state.
     */
    @Override
    public void setState( Enum<?> state )
    {
        this.state = state;
    }

    /**
     * @return the grammar state
     */
    @Override
    public Enum<?> getTransition()
    {
        return state;
    }

    @Override
    public Tlv getCurrentTlv()
    {
        return currentTlv;
    }

    @Override
    public void setCurrentTlv( Tlv tlv )
    {
        currentTlv = tlv;
    }

    @Override
    public boolean isEndAllowed()
    {
        return endAllowed;
    }

    @Override
    public void setEndAllowed( boolean endAllowed )
    {
        this.endAllowed = endAllowed;
    }

    /**
     * Makes the state ready for the next PDU.
     */
    public void reset()
    {
        if ( state instanceof StateMarker )
        {
            state = ( ( StateMarker ) state ).getInitialState();
        }

        currentTlv = null;
        endAllowed = false;
    }
}
