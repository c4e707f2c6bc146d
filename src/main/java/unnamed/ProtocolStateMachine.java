/*
 * Decoding context bound to the shared SyncStateDecoder instance and starting in
 * SyncState.START_STATE. It can also hold a SyncStateControl that callers read through getState.
 */
package unnamed;

public class ProtocolStateMachine extends AbstractFsmContext {

    public SyncStateControl state;

    public ProtocolStateMachine() {
        this.setStateMachine(SyncStateDecoder.getInstance());
        this.setState(SyncState.START_STATE);
    }

    public SyncStateControl getState() {
        return state;
    }

    public ProtocolStateMachine(SyncStateControl state) {
        this.state = state;
        this.setStateMachine(SyncStateDecoder.getInstance());
        this.setState(SyncState.START_STATE);
    }
}
