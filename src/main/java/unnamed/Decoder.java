package unnamed;

/**
 * A grammar: the transitions a BER decoding makes from state to state on each tag.
 */
public interface Decoder<C extends FsmContext>
{
    String getName();

    /**
     * Runs the transition for the current TLV's tag from the context's state, and moves the
     * context to the transition's target state.
     *
     * @throws DecodeException if the grammar has no transition for that tag from that state, or
     * the transition's action fails
     */
    void executeAction( C context ) throws DecodeException;
}
