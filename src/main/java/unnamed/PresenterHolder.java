package unnamed;

/**
 * PresenterHolder keeps a context and a presenter and starts in the start state.
 */
public class PresenterHolder extends StateBase
{
    /** The context. */
    protected Context2  context;
    
    /** The presenter. */
    protected ViewPresenter presenter;
    
    /**
     * Creates the holder with default settings in the start state.
     *
     * @param ctx the context
     * @param pr the presenter
     */
    public PresenterHolder(Context2 ctx, ViewPresenter pr)
    {
        this.context = ctx;
        presenter = pr;
        setDefaults(Defaults.create());
        setState(TransitionStates.START_STATE);
    }
    
    /**
     * Gets the presenter.
     *
     * @return the presenter
     */
    public ViewPresenter getPresenter()
    {
        return presenter;
    }
}
