/*
 * State-machine context built around a decoding response container. The handler is reused when it
 * already is one; otherwise it is wrapped with the codec. The PolicyTransitions table is installed
 * before START_STATE is set.
 */
package unnamed;

public class StateMachineController extends AbstractFsmContext
{
	public DecodingResponseContainer machine;

    public StateMachineController(Codec codec, ResponseContainer handler)
    {
        if(handler instanceof DecodingResponseContainer)
        {
            machine = (DecodingResponseContainer)handler;
        } else
        {
            machine = new DecodingResponseContainer(codec, handler);
        }
        setStateMachine(PolicyTransitions.getInstance());
        setState(PolicyState.START_STATE);
    }

    public DecodingResponseContainer getMachine()
    {
        return machine;
    }
}
