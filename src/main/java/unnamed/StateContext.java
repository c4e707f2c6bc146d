/*
 * FSM context holding the current state. The constructor installs the machine from StateFactory
 * and starts in ShutdownState.START_STATE; reset clears the state to null after the parent's
 * reset.
 */
package unnamed;

public class StateContext extends AbstractFsmContext {
    public StateEntry state;

    public StateContext() {
        setStateMachine(StateFactory.getInstance());
        setState(ShutdownState.START_STATE);
    }

    @Override
    public void reset() {
        super.reset();
        this.state = null;
    }

    public StateEntry getState() {
        return this.state;
    }

    public void setState(StateEntry state) {
        this.state = state;
    }
}
