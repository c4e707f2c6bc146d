package unnamed;

/**
 * Holds a context and the current state value on top of a state machine.
 */
public class StateHolder2 extends AbstractFsmContext {
    public Codec context;
    public State state; // current state

    /**
     * The held state value is separate from the machine's current state. setState changes only the
     * held value.
     */
    public StateHolder2(Codec context, State initialState) {
        this.context = context;
        state = initialState;
        // Prepare the state table for all states
        setStateMachine(StateDefaults.getInstance());
        // Begin in the start state
        setState(StateIds.START_STATE);
    }

    /**
     * @return the current state
     */
    public State getState() {
        return state;
    }

    /**
     * Sets the current state.
     */
    public void setState(State newState) {
        state = newState;
    }
}
