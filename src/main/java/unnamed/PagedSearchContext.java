/*
 * Decoding context that carries the request sequence being built. The constructor binds the shared
 * state machine and the start state, and reset also clears the request so the context can be
 * reused.
 */
package unnamed;

public class PagedSearchContext extends AbstractFsmContext
{
    public SequenceWrapper request;

    public PagedSearchContext()
    {
        setStateMachine(PasswordModifyResponseStateMachine.getInstance());
        setState(ProtocolState.START_STATE);
    }

    @Override
    public void reset()
    {
        super.reset();
        request = null;
    }

    public SequenceWrapper getRequest()
    {
        return request;
    }

    public void setRequest(SequenceWrapper request)
    {
        this.request = request;
    }
}
