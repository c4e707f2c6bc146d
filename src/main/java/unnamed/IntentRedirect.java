package unnamed;

/**
 * Sends the user on to another screen when its {@link #redirect()} is called.
 */
public abstract class IntentRedirect {

    public abstract void redirect();
}
