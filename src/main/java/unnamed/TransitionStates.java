/*
 * States of the DirSync control value decoder, from START_STATE through the sequence, flags,
 * maximum return length and cookie to END_STATE, the only end state.
 */
package unnamed;

/**
 * The states of the DirSync control value grammar.
 */
public enum TransitionStates implements StateMarker
{
    START_STATE,
    DIRSYNC_SEQUENCE_STATE,
    FLAGS_STATE,
    MAX_RETURN_LENGTH_STATE,
    COOKIE_STATE,
    END_STATE;

    @Override
    public boolean isEndState()
    {
        return this == END_STATE;
    }

    @Override
    public TransitionStates getInitialState()
    {
        return START_STATE;
    }
}
