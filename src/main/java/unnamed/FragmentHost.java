package unnamed;

import androidx.fragment.app.Fragment;

/**
 * An activity that keeps track of the fragments it shows; fragments report themselves through
 * ViewFinder.register and unregister.
 */
public interface FragmentHost {
    void installFragment(Fragment fragment);

    void uninstallFragment(Fragment fragment);
}
