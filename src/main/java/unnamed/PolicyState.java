/*
 * Seven states running from START_STATE to END_STATE; START_STATE is the initial state for every
 * constant, and only END_STATE reports itself as an end state.
 */
package unnamed;

public enum PolicyState implements StateMarker {
    START_STATE,
    PPOLICY_SEQ_STATE,
    PPOLICY_WARNING_TAG_STATE,
    PPOLICY_TIME_BEFORE_EXPIRATION_STATE,
    PPOLICY_GRACE_AUTHNS_REMAINING_STATE,
    PPOLICY_ERROR_TAG_STATE,
    END_STATE;

    @Override
    public boolean isEndState() {
        return this == END_STATE;
    }

    @Override
    public PolicyState getInitialState() {
        return START_STATE;
    }
}
