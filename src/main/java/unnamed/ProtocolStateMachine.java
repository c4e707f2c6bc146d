package unnamed;

public class ProtocolStateMachine extends StateMachine3 {

    public StateHolder4 state;

    /**
     * With this constructor state stays null unless it is assigned directly.
     */
    public ProtocolStateMachine() {
        this.setStateMachine(SyncStateDecoder.getInstance());
        this.setState(SyncState.START_STATE);
    }

    public StateHolder4 getState() {
        return state;
    }

    public ProtocolStateMachine(StateHolder4 state) {
        this.state = state;
        this.setStateMachine(SyncStateDecoder.getInstance());
        this.setState(SyncState.START_STATE);
    }
}
