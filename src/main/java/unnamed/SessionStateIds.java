/*
 * States of the SessionDefaults decoder. Their ordinals index its table rows, and the row count is
 * END_STATE's ordinal, so END_STATE must stay last.
 */
package unnamed;

/**
 * The states of the graceful disconnect grammar.
 */
public enum SessionStateIds implements StateMarker
{
    START_STATE,
    GRACEFUL_DISCONNECT_SEQUENCE_STATE,
    TIME_OFFLINE_STATE,
    DELAY_STATE,
    REPLICATED_CONTEXTS_STATE,
    REFERRAL_STATE,
    END_STATE;

    @Override
    public boolean isEndState()
    {
        return this == END_STATE;
    }

    @Override
    public SessionStateIds getInitialState()
    {
        return START_STATE;
    }
}
