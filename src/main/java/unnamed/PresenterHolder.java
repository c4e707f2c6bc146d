package unnamed;

/**
 * PresenterHolder keeps a context and a presenter and starts in the start state.
 */
public class PresenterHolder extends AbstractFsmContext
{
    /** The context. */
    protected Codec  context;
    
    /** The presenter. */
    protected ContactSyncData presenter;
    
    /**
     * Creates the holder with default settings in the start state.
     *
     * @param ctx the context
     * @param pr the presenter
     */
    public PresenterHolder(Codec ctx, ContactSyncData pr)
    {
        this.context = ctx;
        presenter = pr;
        setStateMachine(Defaults.create());
        setState(TransitionStates.START_STATE);
    }
    
    /**
     * Gets the presenter.
     *
     * @return the presenter
     */
    public ContactSyncData getPresenter()
    {
        return presenter;
    }
}
