/*
 * States of the password modify response grammar: a parse starts at START_STATE, and END_STATE is
 * the only end state.
 */
package unnamed;

/**
 * The states of the password modify response grammar.
 */
public enum ProtocolState implements StateMarker
{
    END_STATE,
    START_STATE,
    PASSWORD_MODIFY_RESPONSE_SEQUENCE_STATE,
    GEN_PASSWORD_STATE,
    LAST_PASSWORD_MODIFY_RESPONSE_STATE;

    @Override
    public boolean isEndState()
    {
        return this == END_STATE;
    }

    @Override
    public ProtocolState getInitialState()
    {
        return START_STATE;
    }
}
