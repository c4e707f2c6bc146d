/*
 * Pager adapter for the email address picker. It creates one list fragment per tab, chosen by the
 * tab title the activity reports. Live fragments are kept in a position-keyed SparseArray from
 * instantiateItem until destroyItem. The recipient and contact-id getters and the visibility
 * setter walk only that array, so pages the pager has destroyed contribute nothing. A filter query
 * given at construction is applied to the page at selectedPosition each time that page is
 * instantiated.
 */
package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.control.contacts.ui.activities.SelectEmailAddressActivity;

import java.util.ArrayList;
import java.util.Collection;

public class EmailPickerPagerAdapter extends FragmentStatePagerAdapter {
    public SelectEmailAddressActivity activity;
    public int pageCount;
    public SparseArray<Fragment> fragments;
    /**
     * Only the page at this position receives filterQuery when instantiated; other pages stay
     * unfiltered.
     */
    public int selectedPosition;
    public String filterQuery;

    public EmailPickerPagerAdapter(final androidx.fragment.app.FragmentManager fragmentManager, final int pageCount, final SelectEmailAddressActivity activity, final int selectedPosition, final String filterQuery) {
        super(fragmentManager);
        this.fragments = new SparseArray<Fragment>();
        this.pageCount = pageCount;
        this.activity = activity;
        this.selectedPosition = selectedPosition;
        this.filterQuery = filterQuery;
    }

    @Override
    public void destroyItem(final ViewGroup viewGroup, final int position, final Object object) {
        // Drops the position before the superclass destroys the page, so later lookups don't see a
        // fragment that is being torn down.
        this.fragments.remove(position);
        super.destroyItem(viewGroup, position, object);
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Object instantiateItem(final ViewGroup viewGroup, final int position) {
        // The superclass returns an existing or restored fragment, or calls getItem for a new one;
        // in every case it is recorded under its position.
        final Fragment fragment = (Fragment) super.instantiateItem(viewGroup, position);
        this.fragments.put(position, fragment);
        // The filter is applied, with true as the second argument, only when a query exists and
        // the page is the selected one and a ListFragment.
        if (this.filterQuery != null && position == this.selectedPosition && fragment instanceof ListFragment) {
            ((ListFragment) fragment).applyFilter(this.filterQuery, true);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(final int position) {
        // Matches the activity's tab title against the three picker strings, and each match builds
        // its fragment with setLimit(20). A null or unmatched title returns null.
        final String title = this.activity.getTabTitle(position);
        if (title != null) {
            if (title.equals(AppContext.getContext().getString(R.string.email_picker_contact))) {
                final ListFragment<ContactListAdapterBase> listFragment = (ListFragment<ContactListAdapterBase>) new ContactListFragment();
                listFragment.setLimit(20);
                return (Fragment)listFragment;
            }
            if (title.equals(AppContext.getContext().getString(R.string.email_picker_recent))) {
                final ListFragment<ContactListAdapterBase> listFragment = (ListFragment<ContactListAdapterBase>)new RecentListFragment();
                listFragment.setLimit(20);
                return (Fragment)listFragment;
            }
            if (title.equals(AppContext.getContext().getString(R.string.email_picker_groups))) {
                final ListFragment<ContactListAdapterBase> listFragment = (ListFragment<ContactListAdapterBase>)new ContactPickerFragment();
                listFragment.setLimit(20);
                return (Fragment)listFragment;
            }
        }
        return null;
    }

    public Fragment getFragment(final int position) {
        return this.fragments.get(position);
    }

    /**
     * Returns the ids of the first live ContactPickerFragment in ascending position order, or null
     * when none is currently instantiated.
     */
    public ArrayList<Long> getSelectedContactIds() {
        for (int i = 0; i < this.fragments.size(); ++i) {
            final Fragment fragment = this.fragments.valueAt(i);
            if (fragment instanceof ContactPickerFragment) {
                return ((ContactPickerFragment)fragment).getSelectedIds();
            }
        }
        return null;
    }

    /**
     * Merges selections from every live ContactListFragment and RecentListFragment in ascending
     * position order, skipping null selections. With no such fragments the result is an empty
     * list, not null.
     */
    public ArrayList<ContactPair> getSelectedRecipients() {
        final ArrayList<ContactPair> list = new ArrayList<ContactPair>();
        for (int i = 0; i < this.fragments.size(); ++i) {
            final Fragment fragment = this.fragments.valueAt(i);
            if (fragment instanceof ContactListFragment) {
                final Collection<ContactPair> selectedIds = ((ContactListFragment)fragment).getSelectedIds();
                if (selectedIds == null) {
                    continue;
                }
                list.addAll((Collection<? extends ContactPair>)selectedIds);
            }
            else {
                if (!(fragment instanceof RecentListFragment)) {
                    continue;
                }
                final Collection<ContactPair> selectedIds = ((RecentListFragment)fragment).getSelectedIds();
                if (selectedIds == null) {
                    continue;
                }
                list.addAll((Collection<? extends ContactPair>)selectedIds);
            }
        }
        return list;
    }

    /**
     * Applies the visibility value to the toRecipients view of each live ListFragment; destroyed
     * pages are not touched.
     */
    public void setFragmentsVisibility(final int visibility) {
        if (this.fragments == null) {
            return;
        }
        for (int i = 0; i < this.fragments.size(); ++i) {
            final Fragment fragment = this.fragments.valueAt(i);
            if (fragment instanceof ListFragment) {
                ((ListFragment)fragment).toRecipients.setVisibility(visibility);
            }
        }
    }
}
