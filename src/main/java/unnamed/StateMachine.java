/*
 * Holds the current CodecStep for one codec context. Construction applies the default config and
 * the start state, and a step that is not already a CodecStep is wrapped with the stored context.
 */
package unnamed;

public class StateMachine extends AbstractFsmContext
{
    public CodecStep state;

    public Codec context;

    public StateMachine(Codec context)
    {
        this.context = context;
        setStateMachine(MachineConfig.defaultConfig());
        setState(MachineState.START_STATE);
    }

    public StateMachine(Codec context, Step step)
    {
        // Must run first, since setNextStep needs context to be set before it can wrap the step.
        this(context);
        setNextStep(step);
    }

    public void setNextStep(Step step)
    {
        if (step instanceof CodecStep)
        {
            state = (CodecStep) step;
        } else
        {
            state = new CodecStep(context, step);
        }
    }

    public CodecStep currentState()
    {
        return state;
    }
}
