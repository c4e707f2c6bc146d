package unnamed;

/**
 * This class represents a transition in a Finite State Machine.
 *
 * It is composed of:
 *    * a source state, that is the state from which we transition
 *    * a destination state, that is the state after the transition is executed
 *    * the triggering tag
 *    * the action that is executed during the transition, if any
 * @param <C> the context of the state machine. The context is an object of type C
 */
public class StateTransition<C extends FsmContext>{
    public Enum<?> fromState;
    public Enum<?> toState;
    /**
     * The DerTag constructors store only tag.getValue(). toString casts the tag to byte, so only
     * the low 8 bits are named there. For example, 0x130 is looked up as 0x30.
     */
    public int tag;
    /**
     * Null means the transition has no action. Check hasAction() before using getAction().
     */
    public ThrowingConsumer<C> action;

    /**
     * Creates a state transition from one state to another.
     * @param fromState source state
     * @param toState destination state
     * @param tag the tag that triggers the action
     * @param action the action to execute at the end of the transition
     */
    public StateTransition(Enum<?> fromState, Enum<?> toState, int tag, ThrowingConsumer<C> action){
        this.fromState = fromState;
        this.toState = toState;
        this.action = action;
        this.tag = tag;
    }

    /**
     * Creates a state transition from one state to another.
     * @param fromState source state
     * @param toState destination state
     * @param tag the tag that triggers the action
     * @param action the action to execute at the end of the transition
     */
    public StateTransition(Enum<?> fromState, Enum<?> toState, DerTag tag, ThrowingConsumer<C> action){
        this.fromState = fromState;
        this.toState = toState;
        this.action = action;
        // Only the numeric value is kept; the DerTag itself is not stored.
        this.tag = tag.getValue();
    }


    public ThrowingConsumer<C>  getAction() {
        return action;
    }

    public Enum<?> getToState(){
        return toState;
    }

    public boolean hasAction(){
        return (action != null);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Transition from state <");
        builder.append(fromState);
        builder.append("> ");
        builder.append("to state <");
        builder.append(toState);
        builder.append(">, ");
        builder.append("tag <");
        builder.append(ByteUtils2.dumpByte((byte)tag));
        builder.append(">, ");
        builder.append("action : ");
        if (action == null) {
            builder.append("no action");
        } else {
            builder.append(action);
        }
        return builder.toString();
    }

    /**
     * Creates a state transition from one state to another, without an action.
     * @param fromState source state
     * @param toState destination state
     * @param tag the triggering tag
     */
    public StateTransition(Enum<?> fromState, Enum<?> toState, DerTag tag){
        // action is left null here. hasAction() therefore returns false, and toString prints "no
        // action".
        this.fromState = fromState;
        this.toState = toState;
        this.tag = tag.getValue();
    }


}
