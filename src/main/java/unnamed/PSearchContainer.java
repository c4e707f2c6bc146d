package unnamed;

/**
 * The decoding state of a persistent search control value.
 */
public class PSearchContainer extends AbstractFsmContext
{
    public final PersistentSearchOptions control;

    public PSearchContainer( PersistentSearchOptions control )
    {
        this.control = control;
        setStateMachine( PSearchStateMachine.getInstance() );
        setState( SearchState.START_STATE );
    }

    public PersistentSearchOptions getControl()
    {
        return control;
    }
}
