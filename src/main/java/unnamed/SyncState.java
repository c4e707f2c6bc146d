package unnamed;

public enum SyncState
        implements StateMarker
    {
    /**
     * End State
     */
    END_STATE,
    /**
     * Initial State
     */
    START_STATE,
    /**
     * Sync state value sequence state
     */
    SYNC_STATE_VALUE_SEQUENCE_STATE,
    /**
     * SyncType state
     */
    SYNC_TYPE_STATE,
    /**
     * SyncUUID state
     */
    SYNC_UUID_STATE,
    /**
     * Cookie state
     */
    COOKIE_STATE,
    /**
     * Last sync state value state
     */
    LAST_SYNC_STATE_VALUE_STATE;

    SyncState()
        {
        }

    @Override
    public boolean isEndState()
        {
        // Only END_STATE counts as an end state.
        return this == END_STATE;
        }

    @Override
    public SyncState getInitialState()
        {
        // Always returns START_STATE, whatever the current state.
        return START_STATE;
        }
    }
