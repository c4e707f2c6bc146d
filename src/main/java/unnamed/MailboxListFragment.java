/*
 * Shows one account's mail folders in a RecyclerView and keeps per-folder auto-sync setting
 * changes across recreation. onCreate builds the adapter and registers a MailController listener
 * whose mailbox-change callback reloads the list; onActivityCreated starts the first load, and
 * onResume reloads only when the controller marks the account's folder list as changed. Each load
 * runs a MailboxListLoader that reports back through onLoaded, which fills the adapter. Saved
 * state holds the adapter's changed settings and the account id, restored in onCreate.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrenex.maas360.email.MailController;

import java.util.ArrayList;
import java.util.List;

public class MailboxListFragment extends Fragment implements MailboxListLoader.ResultCallback {

    public Activity activity;
    public RecyclerView recyclerView;
    public AutoSyncFolderAdapter adapter;
    /**
     * Set by newInstance or by restored state; getAccountId unboxes it, so it throws
     * NullPointerException if neither has set it.
     */
    public Long accountId;
    public MailController mailboxManager;
    private MailController.MailListener mailListener;

    /**
     * The id goes straight into the field, not into fragment arguments, so after recreation only
     * the saved instance state supplies it.
     */
    public static MailboxListFragment newInstance(long accountId) {
        MailboxListFragment fragment = new MailboxListFragment();
        fragment.accountId = accountId;
        return fragment;
    }

    public long getAccountId() {
        return accountId;
    }

    public AutoSyncFolderAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true); // This fragment contributes options menu items
        // By now onCreate has built the adapter and stored the activity, which the loader and
        // onLoaded use.
        loadMailboxes();

        ViewFinder.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);
        activity = getActivity();
        adapter = new AutoSyncFolderAdapter((FragmentActivity) activity);
        mailboxManager = MailController.getInstance(activity);
        // Reloads this fragment's account on every mailbox change the controller reports.
        mailListener = new MailController.MailListener() {

            @Override
            public void onMailboxError(long accountId, long messageId, String error) {
            }

            @Override
            public void onMailboxesChanged(long accountId, long folderId) {
                triggerSync(MailboxListFragment.this);
            }
        };
        // Paired with removeListener in onDestroy, which passes the same listener instance.
        mailboxManager.addListener(mailListener);

        // Restore the state
        if (savedInstanceState != null) {
            // Runs after the adapter exists, because restoreState writes the saved changes into
            // it.
            restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onCreateView");
        }
        View v = inflater.inflate(R.layout.auto_sync_folders_recycler_list, container, false);
        recyclerView = (RecyclerView) v.findViewById(ResourceIds3.nav_recycler_view);
        // Uses the activity stored in onCreate, which runs before onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDestroy() {
        mailboxManager.removeListener(mailListener);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onResume");
        }
        super.onResume();

        long acctId = getAccountId();

        // The flag is cleared before the reload, so one change causes one reload even over
        // repeated resumes.
        if (mailboxManager.isMailboxListChanged(acctId)) {
            mailboxManager.clearMailboxListChanged(acctId);
            loadMailboxes();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
        // Only the settings the user changed are saved, copied from the adapter's map values into
        // a list the Bundle can hold.
        ArrayList<MailboxItem> autoSyncSettingsChangedList = new ArrayList<>(adapter.changedSettings.values());
        outState.putParcelableArrayList(AUTO_SYNC_SETTINGS_CHANGED_LIST_STATE_KEY, autoSyncSettingsChangedList);
        outState.putLong(ACCOUNT_ID_STATE_KEY, getAccountId());
    }

    private void loadMailboxes() {
        // Each call starts a new loader; its result arrives in onLoaded.
        new MailboxListLoader(getAccountId(), activity, this).execute();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " restoreInstanceState");
        }
        ArrayList<MailboxItem> autoSyncSettingsChangedList =
                savedInstanceState.getParcelableArrayList(AUTO_SYNC_SETTINGS_CHANGED_LIST_STATE_KEY);
        // Replaces the id set by newInstance with the saved one.
        accountId = savedInstanceState.getLong(ACCOUNT_ID_STATE_KEY);
        adapter.setChangedSettings(autoSyncSettingsChangedList);
    }


    @Override
    public void onLoaded(List<MailboxItem> value) {
        // A null result means no folder list, and the hosting activity is finished.
        if (value == null) {
            activity.finish();
        }
        adapter.setFolders(value);
    }

    /**
     * Static entry point the listener uses to reload the given fragment.
     */
    public static void triggerSync(MailboxListFragment fragment) {
        fragment.loadMailboxes();
    }

    private static final String AUTO_SYNC_SETTINGS_CHANGED_LIST_STATE_KEY =
            "MailboxListFragment.state.autoSyncSettingsChangedList";
    private static final String ACCOUNT_ID_STATE_KEY = "MailboxListFragment.state.accountId";
}
