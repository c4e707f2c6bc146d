/*
 * Shows the saved subject lines of one email account in a list, with a button that opens a dialog
 * to create a new one. The account comes either from saved state or from an accountId argument. A
 * content observer on the subject-line URI is registered in onCreate and removed in onDestroy, and
 * it reloads the list through a throttle when that data changes. Each load runs as a background
 * task tied to a shared tracker, which onDestroy cancels. Tapping a row opens an edit dialog for
 * it, and its delete icon removes the subject line off the main thread.
 */
package unnamed;

import android.app.FragmentManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.email.activity.EmailSettingsActivity;

public class SubjectLineSettingsFragment extends BasePreferenceFragment
        implements View.OnClickListener, EmailSettingsActivity.BackPressHandler {
    public EmailAccount account;
    /**
     * Because the handler is bound to the main looper, onChange and the throttle's callbacks run
     * on the main thread, where touching the list view is allowed.
     */
    public SubjectContentObserver contentObserver = new SubjectContentObserver(
            new Handler(Looper.getMainLooper()));
    public BackgroundExecutor.Tracker asyncState;
    public ListView listView;
    public Context context;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back, so recreation skips the database lookup by
        // id.
        outState.putParcelable("account", account);
    }

    @Override
    public int getTitleResId() {
        return R.string.notification_settings_edit_subject_line_label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", "AccountSettingsEditSubjectLineFragment onCreate");
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            account = savedInstanceState.getParcelable("account");
        } else {
            // Without saved state, the arguments must be present and must carry accountId.
            Bundle args = getArguments();
            account = EmailAccount.getAccountById(getActivity(), args.getLong("accountId"));
        }
        // Created before any load starts, because onCreateView and the observer's run both pass
        // this tracker to their tasks.
        asyncState = new BackgroundExecutor.Tracker();
        contentObserver.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", "AccountSettingsEditSubjectLineFragment onCreateView");
        }
        View fragment = inflater.inflate(R.layout.account_settings_edit_subject_line_fragment, container, false);
        context = getActivity();
        listView = (ListView) ViewFinder.find(fragment, ResourceIds3.account_settings_subject_line_list);
        // The empty view is looked up in the list's parent layout and is shown while the adapter
        // has no rows.
        ViewGroup listLayout = (ViewGroup) listView.getParent();
        TextView emptyTextView = (TextView) ViewFinder.find(listLayout, ResourceIds3.empty_view);
        listView.setEmptyView(emptyTextView);
        // A null click listener with true selects SubjectLineAdapter, whose rows attach their own
        // edit and delete handlers.
        final SubjectLoadTask loadTask = new SubjectLoadTask(asyncState, account.id, listView,
                context, getFragmentManager(), null, true);
        loadTask.execute();
        ViewFinder.find(fragment, ResourceIds3.create_new).setOnClickListener(this);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds3.create_new) {
            // A null subject line tells the dialog to create a new entry instead of editing one.
            SubjectLineDialogFragment.newInstance(null, account.id).show(getFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops change events from queuing a new load after cancelAll has
        // cleared the tracker.
        contentObserver.unregister();
        asyncState.cancelAll();
        super.onDestroy();
    }

    @Override
    public void handleBack() {
    }

    public class SubjectContentObserver extends ContentObserver implements Runnable {
        /**
         * Guards both onChange and run, so an event that arrives after unregister starts no load.
         */
        public boolean registered;
        public final Throttle helper;

        public SubjectContentObserver(Handler handler) {
            super(handler);
            helper = new Throttle("SubjectContentObserver", this, handler);
        }

        public void register() {
            // Calling unregister first lets register be called again without adding a second
            // registration.
            unregister();
            getActivity().getContentResolver()
                    .registerContentObserver(SubjectLine.CONTENT_URI, true, contentObserver);
            registered = true;
        }

        public void unregister() {
            if (!registered) {
                return;
            }
            helper.cancel();
            getActivity().getContentResolver().unregisterContentObserver(this);
            registered = false;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (registered) {
                // The event goes to the throttle, which was built with this observer as its
                // Runnable, so reloads happen in run.
                helper.onEvent();
            }
        }

        @Override
        public void run() {
            try {
                if (registered) {
                    // Builds a fresh task on each reload with the same arguments as onCreateView,
                    // so the list is replaced by a new adapter.
                    final SubjectLoadTask loadTask = new SubjectLoadTask(
                            asyncState, account.id, listView, context, getFragmentManager(), null, true);
                    loadTask.execute();
                }
            } catch (Exception ex) {
            }
        }
    }

    public static class SubjectLoadTask extends BackgroundExecutor<Void, Void, SubjectLine[]> {
        public final long accountId;
        public final ListView listView;
        public final AdapterView.OnItemClickListener itemClickListener;
        public final Context context;
        public final FragmentManager fragmentManager;
        public final boolean useSubjectAdapter;

        public SubjectLoadTask(BackgroundExecutor.Tracker asyncState, long accountId, ListView listView, Context context,
                FragmentManager fragmentManager, AdapterView.OnItemClickListener itemClickListener,
                boolean useSubjectAdapter) {
            super(asyncState);
            this.accountId = accountId;
            this.listView = listView;
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.itemClickListener = itemClickListener;
            this.useSubjectAdapter = useSubjectAdapter;
        }

        @Override
        public SubjectLine[] doInBackground(Void... params) {
            // Fetches every subject line of the account; the array then goes to onSuccess.
            return SubjectLine.getSubjectLines(context, accountId);
        }

        @Override
        public void onSuccess(SubjectLine[] subjectLines) {
            ArrayAdapter<SubjectLine> adapter;
            // With true, rows are editable and deletable; with false, a plain picker list uses the
            // caller's item click listener.
            if (useSubjectAdapter) {
                adapter = new SubjectLineAdapter(context, subjectLines, fragmentManager, accountId);
            } else {
                adapter = new ArrayAdapter<>(
                        context, R.layout.insert_subject_line, subjectLines);
                // The item listener is set only in picker mode, because the subject adapter
                // handles clicks on each row itself.
                listView.setOnItemClickListener(itemClickListener);
            }
            listView.setAdapter(adapter);
        }
    }

    public static class SubjectLineAdapter extends ArrayAdapter<SubjectLine> {
        public static final int itemLayoutId = R.layout.subject_line_item;
        public static final int textViewId = ResourceIds3.subject_line_text;
        public SubjectLine[] subjectLines;
        public final long accountId;
        public final Context context;
        public final FragmentManager fragmentManager;
        public View.OnClickListener editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the SubjectLine that getView stored on this row.
                final SubjectLine sl = (SubjectLine) view.getTag();
                final SubjectLineDialogFragment slDialog = SubjectLineDialogFragment.newInstance(sl, accountId);
                slDialog.show(fragmentManager, null);
            }
        };
        public View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final SubjectLine subjectLine = (SubjectLine) view.getTag();
                // The delete runs on a parallel background executor, so the click returns at once;
                // the adapter is not changed here.
                BackgroundExecutor.runAsyncParallel(new Runnable() {
                    @Override
                    public void run() {
                        Account2.deleteSubjectLine(context, subjectLine.getId(), subjectLine.getAccountId());
                    }
                });
            }
        };

        public SubjectLineAdapter(
                Context context, SubjectLine[] subjectLines, FragmentManager fragmentManager, long accountId) {
            // Passing textViewId makes ArrayAdapter write each SubjectLine's toString into that
            // text view.
            super(context, itemLayoutId, textViewId, subjectLines);
            this.subjectLines = subjectLines;
            this.accountId = accountId;
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView may reuse convertView, so the tags and listeners are set again on
            // every call; otherwise a recycled row would keep a previous item.
            final View row = super.getView(position, convertView, parent);

            row.setTag(subjectLines[position]);
            row.setOnClickListener(editClickListener);
            final ImageView deleteIcon = (ImageView) row
                    .findViewById(ResourceIds3.delete_icon);
            // The delete icon carries the same SubjectLine, so deleteClickListener can read it
            // from the clicked view.
            deleteIcon.setTag(subjectLines[position]);
            deleteIcon.setOnClickListener(deleteClickListener);
            return row;
        }
    }
}
