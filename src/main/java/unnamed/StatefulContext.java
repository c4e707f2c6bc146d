/*
 * Keeps a state machine context whose current state is stored as a DerSequence3, wrapping any
 * other State together with the Codec given at construction.
 */
package unnamed;

public class StatefulContext
extends AbstractFsmContext {
    public DerSequence3 state;
    public Codec context;

    public StatefulContext(Codec codec) {
        // Assigned before the first setState call, because setState reads this.context when it has
        // to wrap a state.
        this.context = codec;
        this.setStateMachine(StateDefaults.getInstance());
        this.setState(StateIds.START_STATE);
    }

    public StatefulContext(DerSequence3 derSequence, Codec codec) {
        this(codec);
        this.setState(derSequence);
    }

    public DerSequence3 getState() {
        return this.state;
    }

    public void setState(State state) {
        if (state instanceof DerSequence3) {
            this.state = (DerSequence3)state;
            return;
        }
        this.state = new DerSequence3(this.context, state);
    }
}
