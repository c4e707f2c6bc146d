package unnamed;

import androidx.fragment.app.ListFragment;

/**
 * Base of the app's list panes: a support list fragment, so that the panes share the support
 * fragment and loader managers of their activity.
 */
public class BaseListFragment extends ListFragment {
}
