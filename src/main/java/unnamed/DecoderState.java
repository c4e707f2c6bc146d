/*
 * Marks the sort response grammar's states. Only END_STATE reports itself as an end state, and
 * every constant returns START_STATE as the initial state.
 */
package unnamed;

/**
 * The states of the sort response grammar.
 */
public enum DecoderState implements StateMarker
{
    START_STATE,
    SEQUENCE_STATE,
    RESULT_CODE_STATE,
    AT_DESC_STATE,
    END_STATE;

    @Override
    public boolean isEndState()
    {
        return this == END_STATE;
    }

    @Override
    public DecoderState getInitialState()
    {
        return START_STATE;
    }
}
