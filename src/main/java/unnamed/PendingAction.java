package unnamed;

/**
 * An action kept to be carried out later, when its {@link #perform()} is called.
 */
public abstract class PendingAction {

    public abstract void perform();
}
