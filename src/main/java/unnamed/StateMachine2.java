package unnamed;

public class StateMachine2 extends AbstractFsmContext {

    public StateEntry state;

    /**
     * sets up the state factory and the start state
     */
    public StateMachine2() {
        setStateMachine(StateFactory.getInstance());
        setState(ShutdownState.START_STATE);
    }

    public StateEntry getState() {
        return state;
    }

    public void setState(StateEntry state) {
        this.state = state;
    }
}
