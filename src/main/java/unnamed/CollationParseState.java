/*
 * Lists the states of a collation-sequence parse; only END_STATE is final, and each constant names
 * START_STATE as the state a parse begins in.
 */
package unnamed;

public enum CollationParseState implements StateMarker {
    START_STATE, SEQUENCE_OF_SEQUENCE_STATE, SORT_KEY_SEQUENCE_STATE,
    AT_DESC_STATE, ORDER_RULE_STATE, REVERSE_ORDER_STATE, END_STATE;

    @Override
    public boolean isEndState() {
        return this == END_STATE;
    }

    @Override
    public Enum<?> getInitialState() {
        return START_STATE;
    }
}
