package unnamed;

/**
 * The states of the virtual list view response grammar.
 */
public enum StateIds implements StateMarker
{
    START_STATE,
    VLV_SEQUENCE_STATE,
    TARGET_POSITION_STATE,
    CONTENT_COUNT_STATE,
    RESULT_STATE,
    CONTEXT_ID_STATE,
    END_STATE;

    @Override
    public boolean isEndState()
    {
        return this == END_STATE;
    }

    @Override
    public StateIds getInitialState()
    {
        return START_STATE;
    }
}
