package unnamed;

public class StateMachine2 extends StateMachine3 {

    public State2 state;

    /**
     * sets up the state factory and the start state
     */
    public StateMachine2() {
        setStateMachine(StateFactory.getInstance());
        setState(StateId.START_STATE);
    }

    public State2 getState() {
        return state;
    }

    public void setState(State2 state) {
        this.state = state;
    }
}
