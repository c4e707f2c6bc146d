/*
 * Shows the permission entries passed in through the fragment arguments as a list, each row with a
 * title, a description and an optional image. Entries are read from the arguments in onCreate, the
 * adapter is attached in onViewCreated, and onResume prunes entries whose registered condition no
 * longer holds. Tapping a row looks up that entry's workflow in the registry and starts the intent
 * it builds, passing a callback that prunes the list again when a permission is checked or
 * answered. On a grant the callback also creates a permission model. The fragment and its adapter
 * share one entries list, and refreshEntries removes items from it in place.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * Displays list of {@link PermissionEntryModel} obtained from the what's new conditions that held.
 * </p>
 */
public class PermissionsWhatsNewFragment extends BaseListFragment {
    /**
     * Log tag for every FileLogger message from this fragment and its callback.
     */
    public static final String TAG = "BJ0";
    /**
     * Host activity captured in onViewCreated; clicks, registry lookups and row inflation all go
     * through it, so they rely on the view already having been created.
     */
    public Activity activity;
    /**
     * The adapter reads this same list and refreshEntries removes from it in place, so pruned
     * items disappear once notifyDataSetChanged runs.
     */
    public ArrayList<PermissionEntryModel> entries;

    /**
     * Stores the entries under the PERMISSION_ENTRIES key that onCreate reads back, so the list
     * comes back whenever the fragment is rebuilt from its arguments.
     */
    public static Fragment newInstance(ArrayList<PermissionEntryModel> entries) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PERMISSION_ENTRIES", entries);
        Fragment fragment = new PermissionsWhatsNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The click position matches the index in entries because getItem reads the list directly.
        PermissionEntryModel entry = (PermissionEntryModel) ((EntryAdapter) getListAdapter()).getItem(position);
        FileLogger.logInfo(TAG, "What's new permission workflow : " + entry.getWorkflowId());
        // The workflow is looked up by id on each click, so an id with no registered workflow only
        // logs a message.
        WhatsNewWorkflow workflow = WhatsNewRegistry.getInstance(activity).getWorkflow(entry.getWorkflowId());
        if (workflow != null) {
            // If the workflow gives back a null intent, nothing is started; otherwise the callback
            // refreshes the list once the permission is checked or answered.
            Intent intent = workflow.createIntent(activity, new PermissionResultCallback());
            if (intent != null) {
                activity.startActivity(intent);
            }
        } else {
            FileLogger.logInfo(TAG, "what's new condition callback is null");
        }
    }

    // Drops entries whose condition no longer holds and refreshes the list.
    public final void refreshEntries() {
        ArrayList<PermissionEntryModel> entries = this.entries;
        if (entries != null) {
            // An explicit Iterator is used so entries can be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<PermissionEntryModel> iterator = entries.iterator();
            while (iterator.hasNext()) {
                WhatsNewEntry entry = iterator.next();
                WhatsNewCondition condition = WhatsNewRegistry.getInstance(activity).getCondition(entry.getConditionId());
                // Entries with no registered condition are kept; an entry is removed only when its
                // condition is known and not met.
                if (condition != null && !condition.isMet()) {
                    iterator.remove();
                }
            }
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads back the list stored by newInstance.
        entries = getArguments().getParcelableArrayList("PERMISSION_ENTRIES");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.whats_new_list_fragment, container, false);
        ((TextView) view.findViewById(android.R.id.empty))
                .setText(inflater.getContext().getString(R.string.whats_new_no_new_permissions));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pruning on each resume removes entries whose condition stopped holding while another
        // screen, such as a started workflow, was in front.
        refreshEntries();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // activity must be set before the adapter is attached, because getView inflates rows
        // through it.
        activity = getActivity();
        setListAdapter(new EntryAdapter());
    }

    public class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new one only when there is
            // none.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.whats_new_permissions_item, parent, false);
            }
            PermissionEntryModel entry = (PermissionEntryModel) getItem(position);
            TextView titleView = (TextView) view.findViewById(ViewIds.whats_new_permission_item_title);
            TextView descriptionView = (TextView) view.findViewById(ViewIds.whats_new_permission_item_description);
            ImageView imageView = (ImageView) view.findViewById(ViewIds.whats_new_permission_item_image);
            titleView.setText(entry.getTitle());
            descriptionView.setText(entry.getDescription());
            // A resource id of zero or below means no image, so the view is hidden with GONE and
            // takes no space; this branch also makes a recycled row's image visible again.
            if (entry.getImageResource() > 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(entry.getImageResource());
            } else {
                imageView.setVisibility(View.GONE);
            }
            return view;
        }

        public EntryAdapter() {}
    }

    public class PermissionResultCallback implements PermissionCallback {
        @Override
        public void onPermissionChecked(Context context, PermissionRequest request) {
            // A checked permission can change which conditions hold, so the list is pruned again.
            refreshEntries();
        }

        @Override
        public void onPermissionResult(Context context, PermissionRequest request, boolean granted) {
            // The list is pruned on every result, and a permission model is created only when
            // access was granted.
            refreshEntries();
            if (granted) {
                try {
                    PermissionModels.create(context, PermissionRequest.getPermissionData(request), true);
                } catch (Exception e) {
                    // Any failure while building the model is logged and swallowed, so the result
                    // callback does not throw back into its caller.
                    FileLogger.logInfo(TAG, "Unable to create permission model");
                }
            }
        }

        public PermissionResultCallback() {}
    }
}
