package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.HostFragmentManager;

/**
 * The host a FragmentHostController drives: the served host callback, with the one manager that every call of the
 * controller goes to (not the served callback's own getFragmentManager(), which only the served FragmentController
 * reads).
 */
public abstract class HostCallback<E> extends FragmentHostCallback<E> {
    public final HostFragmentManager fragmentManager = new HostFragmentManager();

    public HostCallback(FragmentActivity activity) {
        super(activity);
    }
}
