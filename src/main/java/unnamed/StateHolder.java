/*
 * State machine bound to a codec session that starts in the start state under the default
 * configuration. setListener stores a CodecStep listener as it is and wraps any other listener,
 * together with the session, into a CodecStep.
 */
package unnamed;

public class StateHolder extends StateMachine {
    public CodecStep listener;
    public Codec session;

    public StateHolder(Codec session) {
        super(session);
        this.session = session;
        setStateMachine(MachineConfig.defaultConfig());
        setState(MachineState.START_STATE);
    }

    public void setListener(Step stateListener) {
        if (stateListener instanceof CodecStep) {
            listener = (CodecStep) stateListener;
        } else {
            // Wrap plain listeners so they are bound to this holder's session.
            listener = new CodecStep(session, stateListener);
        }
    }

    public CodecStep getListener() {
        return listener;
    }

    public StateHolder(CodecStep listener, Codec session) {
        // Chaining to the session constructor first sets the session field, which setListener
        // needs when it wraps a plain listener.
        this(session);
        setListener(listener);
    }
}
