package unnamed;

/**
 * An action that allows a grammar end
 */
public class GrammarEndAction extends ErrorHandlerBase<ModifyRequest<Record<? extends Settings>>> {
  public GrammarEndAction() {
    super( "Allow a grammar end" );
  }

  @Override
  public void action( ModifyRequest<Record<? extends Settings>> context ) {
    // Marks that the grammar may end in the current state.
    context.setEndAllowed( true );
  }
}
