/*
 * Adapts fragments to a ViewPager, keeping the live fragment for each page in a sparse array keyed
 * by position. instantiateItem and destroyItem add to one shared FragmentTransaction, opened
 * lazily on first need, which finishUpdate commits and runs at once. When saving is enabled, a
 * removed page's instance state is stored by position and handed to a new fragment for that
 * position. setPrimaryItem keeps menu visibility and the user-visible hint true only for the
 * primary page. saveState and restoreState persist both the saved-state list and the live
 * fragments in a Bundle.
 */
package unnamed;

import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; null between finishUpdate
     * calls.
     */
    public FragmentTransaction currentTransaction = null;
    public Fragment currentPrimary = null;
    public boolean saveStateEnabled;
    /**
     * Saved state per page position; gaps are null, and the list can be shorter than the page
     * count.
     */
    public ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Live fragment per position; entries are removed in destroyItem and re-keyed in
     * notifyDataSetChanged.
     */
    public SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<>();

    public abstract Fragment getItem(int position);

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, true);
    }

    public FragmentStatePagerAdapter(FragmentManager fragmentManager, boolean saveStateEnabled) {
        this.fragmentManager = fragmentManager;
        this.saveStateEnabled = saveStateEnabled;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment already cached for this position is returned without touching the
        // transaction.
        Fragment fragment = this.fragments.get(position);
        if (fragment != null) {
            return fragment;
        } else {
            if (this.currentTransaction == null) {
                this.currentTransaction = this.fragmentManager.beginTransaction();
            }

            Fragment fragment1 = this.getItem(position);
            FileLogger.logDebug("FSPA", "Adding item #" + position, ": f=" + fragment1);
            // The size check guards positions that were never destroyed and so have no entry yet.
            if (this.saveStateEnabled && this.savedStates.size() > position) {
                Fragment.SavedState fss = this.savedStates.get(position);
                if (fss != null) {
                    fragment1.setInitialSavedState(fss);
                }
            }

            // New pages start hidden, so only setPrimaryItem can make one visible.
            if (fragment1 != this.currentPrimary) {
                this.setFragmentVisible(fragment1, false);
            }

            this.fragments.put(position, fragment1);
            // The add is only queued here; it takes effect in finishUpdate.
            this.currentTransaction.add(container.getId(), fragment1);
            return fragment1;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        FileLogger.logDebug("FSPA", new String[]{"Removing item #" + position, ": f=" + object, " v=" + fragment.getView()});
        if (this.saveStateEnabled) {
            // Pads with nulls so set() can reach the position, e.g. size 2 and position 4 adds
            // indices 2, 3 and 4.
            while(this.savedStates.size() <= position) {
                this.savedStates.add(null);
            }

            this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(fragment));
        }

        // The mapping is dropped only if it still holds this object, so a fragment moved onto this
        // position by notifyDataSetChanged is kept.
        if (this.fragments.get(position) == object) {
            this.fragments.remove(position);
        }

        this.currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != this.currentPrimary) {
            if (this.currentPrimary != null) {
                this.setFragmentVisible(this.currentPrimary, false);
            }

            if (fragment != null) {
                this.setFragmentVisible(fragment, true);
            }

            this.currentPrimary = fragment;
        }

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Commit is allowed after state saving, and pending transactions are executed so
            // queued adds and removes apply before the pager continues.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public void notifyDataSetChanged() {
        SparseArrayCompat<Fragment> newFragments = new SparseArrayCompat<>(this.fragments.size());

        for(int i = 0; i < this.fragments.size(); ++i) {
            int newPos = this.fragments.keyAt(i);
            Fragment f = this.fragments.valueAt(i);
            // -2 drops the fragment, a value of 0 or more moves it there, and any other negative
            // value keeps its key; e.g. key 3 returning 1 is re-keyed to 1.
            int state = this.getItemPosition(f);
            if (state != -2) {
                if (state >= 0) {
                    newPos = state;
                }

                newFragments.put(newPos, f);
            }
        }

        this.fragments = newFragments;
        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The Bundle is created only when something needs saving, so null is returned when there
        // is nothing.
        if (this.saveStateEnabled && this.savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for(int i = 0; i < this.fragments.size(); ++i) {
            int position = this.fragments.keyAt(i);
            Fragment fragment = this.fragments.valueAt(i);
            if (state == null) {
                state = new Bundle();
            }

            // Key "f" plus the position, e.g. "f3"; restoreState parses the text after the "f"
            // back into the position.
            String key = "f" + position;
            this.fragmentManager.putFragment(state, key, fragment);
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle)state;
            bundle.setClassLoader(loader);
            // Live entries are cleared first, so only fragments found in the Bundle remain.
            this.fragments.clear();
            if (this.saveStateEnabled) {
                Parcelable[] fss = bundle.getParcelableArray("states");
                this.savedStates.clear();
                if (fss != null) {
                    for(int i = 0; i < fss.length; ++i) {
                        this.savedStates.add((Fragment.SavedState)fss[i]);
                    }
                }
            }

            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = this.fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        // Restored fragments are hidden until setPrimaryItem picks one.
                        this.setFragmentVisible(f, false);
                        this.fragments.put(index, f);
                    } else {
                        FileLogger.logWarning("FSPA", "Bad fragment at key ", key);
                    }
                }
            }
        }

    }

    public Fragment getFragment(int position) {
        return this.fragments.get(position);
    }

    public void setFragmentVisible(Fragment fragment, boolean visible) {
        fragment.setMenuVisibility(visible);
        fragment.setUserVisibleHint(visible);
    }
}
