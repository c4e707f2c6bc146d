package unnamed;

public class StateHolder extends StateMachine {
    public StateListenerWrapper listener;
    public Session session;

    public StateHolder(Session session) {
        this.session = session;
        setStateMachine(StateTable.defaultStates());
        // Every holder starts in START_STATE with the default state table.
        setState(MachineState.START_STATE);
    }

    public void setListener(StateListener stateListener) {
        // An existing wrapper is kept unchanged with its own session, which avoids wrapping it
        // twice.
        if (stateListener instanceof StateListenerWrapper) {
            listener = (StateListenerWrapper) stateListener;
        } else {
            // Wrap plain listeners so they are bound to this holder's session.
            listener = new StateListenerWrapper(session, stateListener);
        }
    }

    public StateListenerWrapper getListener() {
        return listener;
    }

    public StateHolder(StateListenerWrapper listener, Session session) {
        // The session must be set first because setListener wraps plain listeners with it.
        this(session);
        setListener(listener);
    }
}
