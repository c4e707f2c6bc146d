/*
 * The ordinals of these states index the rows of the decoder's transition table. END_STATE comes
 * last, so its ordinal equals the row count and it has no row of its own.
 */
package unnamed;

/**
 * The states of the virtual list view request grammar.
 */
public enum MachineState implements StateMarker
{
    START_STATE,
    VLV_SEQUENCE_STATE,
    BEFORE_COUNT_STATE,
    AFTER_COUNT_STATE,
    BY_OFFSET_STATE,
    OFFSET_STATE,
    CONTENT_COUNT_STATE,
    ASSERTION_VALUE_STATE,
    CONTEXT_ID_STATE,
    END_STATE;

    @Override
    public boolean isEndState()
    {
        return this == END_STATE;
    }

    @Override
    public MachineState getInitialState()
    {
        return START_STATE;
    }
}
