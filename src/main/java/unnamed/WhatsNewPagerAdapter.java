/*
 * Supplies the two pages of a what's-new pager. Position 0 turns each feature entry's description
 * resource into text and lists the lines; any other position shows the permission entries.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The two pages of the "what's new" screen: the new features, then the permissions the new
 * version asks for.
 */
public class WhatsNewPagerAdapter extends FragmentPagerAdapter {

    public final Context context;
    public final WhatsNewModel model;

    public WhatsNewPagerAdapter(Context context, FragmentManager fragmentManager, WhatsNewModel model) {
        // Only the page on screen is resumed; the other one is held at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        // A fixed count, so getItem is asked only for positions 0 and 1.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            ArrayList<String> features = new ArrayList<String>();
            for (PermissionItem entry : model.getFeatureEntries()) {
                // getDescription is a string resource id, resolved here so that the fragment
                // carries plain text.
                features.add(context.getString(entry.getDescription()));
            }
            return FeaturesFragment.newInstance(features);
        }
        return PermissionsWhatsNewFragment.newInstance(model.getPermissionEntries());
    }

    /**
     * The new features, one line each.
     */
    public static class FeaturesFragment extends BaseListFragment {

        public static Fragment newInstance(ArrayList<String> features) {
            Bundle bundle = new Bundle();
            // The list travels in the arguments bundle, which is kept when the fragment is
            // recreated, and is read back under the same key.
            bundle.putStringArrayList("FEATURES", features);
            Fragment fragment = new FeaturesFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Each string becomes one simple_list_item_1 row.
            setListAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1,
                    getArguments().getStringArrayList("FEATURES")));
        }
    }
}
