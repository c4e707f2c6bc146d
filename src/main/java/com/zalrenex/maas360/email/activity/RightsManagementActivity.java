/*
 * Lists the rights-management templates available to one account in a pull-to-refresh list,
 * showing the account's default template in bold. A LoadTemplatesTask fetches a
 * RightsManagementInfo through GalService in the background, stores it in the activity and tells
 * the adapter to redraw, and a pull on the list runs the same task with force set. The task lives
 * in a static field, so a recreated activity reattaches to it in onCreate. The fetched info is
 * carried across recreation in the saved-instance Bundle.
 */
package com.zalrenex.maas360.email.activity;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;

import unnamed.BaseActivity;
import unnamed.FileLogger;
import unnamed.GalService;
import unnamed.ResourceIds3;

public class RightsManagementActivity extends BaseActivity {

    public static final String TAG = "RightsManagementActivity";

    public static final String EXTRA_ACCOUNT_EMAIL = "account_email";

    public ListView listView;

    /**
     * Reads the activity's info field on every call, so a reload only needs to replace info and
     * call notifyDataSetChanged.
     */
    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // No rows before the first successful load or when the info carries no template array.
            if (info == null || (info.mTemplates == null)) {
                return 0;
            }

            return info.mTemplates.length;
        }

        @Override
        public Object getItem(int position) {
            if (info == null || (info.mTemplates == null)) {
                return null;
            }

            return info.mTemplates[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TemplateViewHolder holder;
            // A new row stores its holder in the view tag; a recycled row reuses that holder and
            // skips the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(RightsManagementActivity.this).inflate(R.layout.rights_management_item,
                        parent, false);
                holder = new TemplateViewHolder();
                holder.titleView = (TextView) convertView.findViewById(ResourceIds3.title);
                holder.descriptionView = (TextView) convertView.findViewById(ResourceIds3.description);

                convertView.setTag(holder);
            } else {
                holder = (TemplateViewHolder) convertView.getTag();
            }

            RightsManagementTemplate template = (RightsManagementTemplate) getItem(position);
            if (template == null) {
                return convertView;
            }

            holder.titleView.setText(template.mName);
            holder.descriptionView.setText(template.mDescription);

            // Bold only when the template's id equals the account default; a null id is never
            // bold.
            int styling = (template.mId != null && template.mId.equals(info.mDefaultTemplateId))
                    ? Typeface.BOLD : Typeface.NORMAL;

            holder.titleView.setTypeface(null, styling);
            holder.descriptionView.setTypeface(null, styling);

            return convertView;
        }

        public class TemplateViewHolder {
            public TextView titleView;
            public TextView descriptionView;
        }
    };

    public SwipeRefreshLayout refreshLayout;

    public static class LoadTemplatesTask extends AsyncTask<Void, Void, RightsManagementInfo> {
        /**
         * Passed to getRightsManagementInfo. It is true only for a pull-to-refresh, false for the
         * first load in onCreate.
         */
        public boolean force;
        public RightsManagementActivity activity;

        public LoadTemplatesTask(RightsManagementActivity activity, boolean force) {
            this.activity = activity;
            this.force = force;
        }

        @Override
        public void onPreExecute() {
            // The spinner is a view: it is shown on the UI thread, before the work runs
            activity.refreshLayout.setRefreshing(true);
        }

        @Override
        public RightsManagementInfo doInBackground(Void... params) {
            try {
                FileLogger.logInfo(TAG, "Start loading rights management templates, force=" + force);
                // A RemoteException becomes null, which onPostExecute reports as a refresh error.
                return GalService.getServiceProxy(activity).getRightsManagementInfo(activity.accountEmail, force);
            } catch (RemoteException e) {
                FileLogger.logError(TAG, e, "Error calling getRightsManagementInfo");
                return null;
            }
        }

        @Override
        public void onPostExecute(RightsManagementInfo info) {
            activity.refreshLayout.setRefreshing(false);

            if (isCancelled()) {
                return;
            }

            // Cleared so the next onCreate or pull starts a fresh task instead of reattaching to
            // this finished one.
            pendingTask = null;

            try {
                FileLogger.logInfo(TAG, "Finished loading rights management templates: " + info);
                // A null result, or status 169 on a forced load, keeps the current list and shows
                // a refresh error. Status 169 on a normal load falls to the next check, where any
                // status other than 1 reports templates as unsupported; only status 1 replaces
                // info.
                if ((info == null)
                        || ((info.mStatus == 169) && force)) {
                    Toast.makeText(activity, R.string.rights_management_refresh_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (info.mStatus != 1) {
                    Toast.makeText(activity, R.string.rights_management_not_supported, Toast.LENGTH_SHORT).show();
                    return;
                }

                activity.info = info;
                activity.adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                // ignored
            }

        }

        /**
         * A recreated activity's layout starts without the spinner, so reattaching turns it back
         * on for the run still in progress.
         */
        public void attach(RightsManagementActivity activity) {
            this.activity = activity;
            activity.refreshLayout.setRefreshing(true);
        }

        @Override
        public void onCancelled() {
            activity.refreshLayout.setRefreshing(false);
        }
    }

    public RightsManagementInfo info;

    /**
     * Static so a load survives recreation of the activity; onCreate starts one only when this is
     * null.
     */
    public static LoadTemplatesTask pendingTask;

    public String accountEmail;

    public void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rights_management_activity);
        setSupportActionBar((Toolbar) findViewById(ResourceIds3.maas_common_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(ResourceIds3.listView);
        listView.setAdapter(adapter);

        // Must run before the task below is started or attached, because onPreExecute and attach
        // both use refreshLayout.
        setupRefresh();

        // Read before the task executes, since doInBackground reads the account from the activity.
        accountEmail = getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL);

        if (savedInstanceState != null) {
            info = savedInstanceState.getParcelable("save_info");
        }

        if (info == null) {

            if (pendingTask == null) {
                pendingTask = new LoadTemplatesTask(this, false);
                pendingTask.execute();
            }
        } else {

            adapter.notifyDataSetChanged();
        }

        if (pendingTask != null) {
            pendingTask.attach(this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("save_info", info);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityDestroy() {
        // A screen that is left drops its load; one that is recreated keeps it for the new one.
        if (isFinishing()) {
            cancelPendingTask();
        }
    }

    public void setupRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds3.swipe_to_refresh_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // A pull is allowed only at the very top of the list: a first row scrolled partly
                // upward (negative top) counts as not at the top. For example, first visible 0
                // with top -12 becomes 1 and disables refresh; an empty list always keeps it
                // enabled.
                int topRowVerticalPosition = (view.getChildCount() == 0) ? 0 : view
                        .getChildAt(0).getTop();
                if (topRowVerticalPosition < 0) {
                    firstVisibleItem += 1;
                }
                refreshLayout.setEnabled((firstVisibleItem == 0) || (totalItemCount == 0));
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull drops any running load and replaces the static reference with a forced
                // one.
                cancelPendingTask();
                pendingTask = new LoadTemplatesTask(RightsManagementActivity.this, true);
                pendingTask.execute();
            }
        });
    }
}
