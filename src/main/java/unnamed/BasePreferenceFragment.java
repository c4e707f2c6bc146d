package unnamed;

import android.preference.PreferenceFragment;

/**
 * Base of the settings screens: a preference fragment that names its title; the settings screen
 * shows it while the fragment is in front.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    @Override
    public void onResume() {
        super.onResume();
        int titleResId = getTitleResId();
        if (titleResId != 0 && getActivity() != null) {
            getActivity().setTitle(titleResId);
        }
    }

    /**
     * @return the title's string resource, or 0 to keep the screen's title
     */
    public int getTitleResId() {
        return 0;
    }
}
