package unnamed;

/**
 * Indicates application error because of inconsistent state.
 */
public class IllegalStateAppException extends IllegalStateException {

    /**
     * A fixed id keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 5868657401162844497L;
}
