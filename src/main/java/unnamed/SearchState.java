/*
 * States of a search state machine. END_STATE alone is terminal.
 */
package unnamed;

public enum SearchState implements StateMarker {
    END_STATE,
    START_STATE,
    PSEARCH_SEQUENCE_STATE,
    CHANGE_TYPES_STATE,
    CHANGES_ONLY_STATE,
    RETURN_ECS_STATE,
    LAST_PSEARCH_STATE;

    SearchState() {
    }

    @Override // unnamed.StateMarker
    public boolean isEndState() {
        return this == END_STATE;
    }

    @Override // unnamed.StateMarker
    public SearchState getInitialState() {
        return START_STATE;
    }
}
