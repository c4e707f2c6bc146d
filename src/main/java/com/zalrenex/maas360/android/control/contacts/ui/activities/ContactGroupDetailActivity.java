/*
 * Shows one contact group as a list of its members and notes, and lets the user email the whole
 * group, email one member, or open a nested subgroup in a new instance of this same screen. On
 * create, the record comes back from saved state, or a static LoadGroupTask is started or
 * re-attached. The task fetches and sorts the group off the main thread, clears the static
 * reference and passes the record to showGroup, which refreshes the title, the list and the menu.
 * The adapter's row layout, produced by getItem, is what getView, isEnabled and onItemClick all
 * read. composeEmail builds a mailto URI from one address or from all of the group's recipients
 * and sends it to this app's own compose action.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.property.MailboxType;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BaseActivity;
import unnamed.ContactGroupMember;
import unnamed.ContactGroupRecord;
import unnamed.ContactGroupSync;
import unnamed.MenuIds;
import unnamed.PluralIds2;
import unnamed.ViewIds;

public class ContactGroupDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Bundle key under which the loaded record is parcelled, so that recreation skips the reload.
     */
    private static final String SAVE_INFO = "save_info";
    /**
     * Intent extra holding the group ID; this screen also uses it when it starts itself for a
     * subgroup.
     */
    private static final String GROUP_ID_EXTRA = "group_id";
    
    /**
     * Stays null until a load finishes or state is restored; while it is null the adapter reports
     * zero rows and the email item is hidden.
     */
    public ContactGroupRecord groupInfo;
    public ListView listView;
    public long groupId;
    
    /**
     * This is static so the load survives activity recreation. A new task starts only when none is
     * pending for this screen's group; a load still pending for another group is left behind.
     */
    public static LoadGroupTask loadTask;
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.contact_group_detail_activity);
        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.maas_common_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("");
        
        listView = (ListView) findViewById(ViewIds.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // Without the extra this is -1, and the task is still started with that ID.
        groupId = getIntent().getLongExtra(GROUP_ID_EXTRA, -1L);
        
        if (savedInstanceState != null) {
            groupInfo = (ContactGroupRecord) savedInstanceState.getParcelable(SAVE_INFO);
        }
        
        if (groupInfo == null) {
            // Runs only when nothing was restored; a task already pending for this same group is
            // reused instead of starting a duplicate.
            if(loadTask == null || loadTask.groupId != groupId){
                loadTask = new LoadGroupTask(ContactGroupDetailActivity.this, groupId);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        } 
        else {
            setTitle(groupInfo.displayName);
            adapter.notifyDataSetChanged();
        }
        // Rebinds a still-running task for this group to this instance so its result reaches the
        // current activity, not a destroyed one.
        if(loadTask != null && loadTask.groupId == groupId){
            loadTask.setActivity(ContactGroupDetailActivity.this);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.contact_group_detail, menu);
        return true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // May store null if the load had not finished; the next create then starts a new task or
        // rebinds the one still running.
        outState.putParcelable(SAVE_INFO, groupInfo);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Called on the main thread from the task's onPostExecute; a null group clears the title and
     * empties the list. invalidateOptionsMenu re-runs onPrepareOptionsMenu so the email item
     * follows the new member count.
     */
    public final void showGroup(ContactGroupRecord group) {
        groupInfo = group;
        setTitle(group != null ? group.displayName : "");
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }
    
    /**
     * Rows are a members header, one row per member, then an optional notes header and notes text.
     * For example, three members plus notes gives six rows: 0 header, 1 to 3 members, 4 notes
     * header, 5 notes text.
     */
    public BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            if (groupInfo != null) {
                int count = groupInfo.members.size() + 1; // "members" header + members
                if (!TextUtils.isEmpty(groupInfo.notes)) {
                    count += 2; // "notes" header + notes content
                }
                return count;
            } else {
                return 0;
            }
        }
        
        public Object getItem(int position) {
            if (groupInfo != null) {
                ListItem item = new ListItem();
                if (position == 0) { // "members" header
                    item.setKind(0);
                    // display the member count in header
                    item.setHeader(getString(R.string.contact_group_members) + " (" + groupInfo.memberCount + ")");
                } else if (position == groupInfo.members.size() + 1) { // notes header
                    item.setKind(0);
                    item.setHeader(getString(R.string.contact_group_notes));
                } else if (position > groupInfo.members.size() + 1) { // notes content
                    item.setKind(1);
                    item.setText2(groupInfo.notes);
                } else { // member item
                    item.setKind(2);
                    item.setGroup(groupInfo.members.get(position - 1));
                }
                return item;
            } else {
                return null;
            }
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public boolean areAllItemsEnabled() {
            return false;
        }
        
        public boolean isEnabled(int position) {
            // Only member rows accept clicks; headers and notes are disabled, so onItemClick only
            // ever sees member items.
            return (groupInfo != null && position > 0 && position < groupInfo.members.size() + 1);
        }
        
        // Recycles a row only when its stored kind matches the new item's kind, because headers
        // use a different layout from notes and member rows.
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListItem item = (ListItem) getItem(position);
            
            ViewHolder holder;
            int holderType = 0;
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
                holderType = holder.getViewType();
            }
            
            // Notes rows (kind 1) and member rows (kind 2) share a layout but are kept apart, so a
            // notes row with its title hidden is inflated anew rather than reused for a member.
            if (convertView == null || item.getKind() != holderType) {
                if (item.getKind() == 0) {
                    convertView = LayoutInflater.from(ContactGroupDetailActivity.this)
                    .inflate(R.layout.contact_group_title, parent, false);
                } else {
                    convertView = LayoutInflater.from(ContactGroupDetailActivity.this)
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                holder = new ViewHolder();
                // Header rows only write to the title view, so the subtitle lookup matters only
                // for the simple_list_item_2 rows.
                holder.setTitleView((TextView) convertView.findViewById(android.R.id.text1));
                holder.setSubtitleView((TextView) convertView.findViewById(android.R.id.text2));
                holder.setViewType(item.getKind());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Content is chosen by which field of the ListItem is set: a member first, then notes
            // text, then header text.
            if (item.getGroup() != null) {
                holder.getTitleView().setText(item.getGroup().displayName);
                // Restores visibility explicitly, since notes rows set the title to GONE.
                holder.getTitleView().setVisibility(View.VISIBLE);
                if (item.getGroup().memberType == MailboxType.ContactGroup) {
                    ContactGroupRecord subgroup = groupInfo.getSubgroup(item.getGroup().memberServerId);
                    if (subgroup != null) {
                        // Picks the plural form for the subgroup's member count and fills that
                        // count into it, for example a subgroup of 1 against one of 5.
                        holder.getSubtitleView().setText(String.format(
                        		getResources().getQuantityString(PluralIds2.group_members_count, subgroup.memberCount),
                        		subgroup.memberCount));
                    }
                } else {
                    holder.getSubtitleView().setText(item.getGroup().emailAddress);
                }
            } else if (!TextUtils.isEmpty(item.getText())) {
                holder.getSubtitleView().setText(item.getText());
                // Notes rows show only the second line, with the title collapsed.
                holder.getTitleView().setVisibility(View.GONE);
            } else if (item.getHeader() != null) {
                holder.getTitleView().setText(item.getHeader());
            }
            return convertView;
        }
        
        public class ViewHolder {
            private int viewType;
            private TextView titleView;
            private TextView subtitleView;
            
            public TextView getSubtitleView() {
                return subtitleView;
            }
            
            public void setSubtitleView(TextView subtitleView) {
                this.subtitleView = subtitleView;
            }
            
            public TextView getTitleView() {
                return titleView;
            }
            
            public void setTitleView(TextView titleView) {
                this.titleView = titleView;
            }
            
            public int getViewType() {
                return viewType;
            }
            
            public void setViewType(int viewType) {
                this.viewType = viewType;
            }
        }
    };
    
    /**
     * Being static, it holds no hidden reference to an activity, only the activity field, which
     * setActivity repoints after recreation.
     */
    public static class LoadGroupTask extends AsyncTask<Void, Void, ContactGroupRecord> {
        public long groupId;
        public ContactGroupDetailActivity activity;
        
        public LoadGroupTask(ContactGroupDetailActivity activity, long groupId) {
            this.activity = activity;
            this.groupId = groupId;
        }
        public void setActivity(ContactGroupDetailActivity activity){
        	this.activity = activity;
        }
        @Override
        public ContactGroupRecord doInBackground(Void... voids) {
            // Runs on a pool thread and uses the current activity as the context for the lookup.
            final ContactGroupRecord group = ContactGroupSync.getGroupById(activity, groupId, true);
            if (group != null) {
                // Sorting happens here, before the record reaches the UI, so the adapter's member
                // positions follow the sorted order.
                Collections.sort(group.members, new ContactNameComparator()); // sort contact names
            }
            return group;
        }
        
        @Override
        public void onPostExecute(ContactGroupRecord result) {
            // A cancelled task leaves the static reference and the screen as they are.
            if (isCancelled()) {
                return;
            }
            // Cleared before the result is shown, so a later create for the same group does not
            // rebind a finished task.
            setLoadTask(null);
            if (result != null) {
            	applyGroupInfo(activity, result);
            } else {
                // A failed lookup closes the screen rather than showing an empty list.
                activity.finish();
            }
        }
    }
    
    public static void applyGroupInfo(ContactGroupDetailActivity activity, ContactGroupRecord result) {
    	activity.showGroup(result);
    }
    
    public static void setLoadTask(LoadGroupTask object){
    	loadTask = object;
    }
    /**
     * Members are ordered by display name, falling back to email address, using locale-aware
     * collation. For example, a member with neither value, "Bob" and "alice" sort as the nameless
     * member, then "alice", then "Bob".
     */
    public static class ContactNameComparator implements Comparator<ContactGroupMember> {
        /**
         * Each task creates its own comparator, so this collator is used on one background thread
         * only.
         */
        public Collator collator = Collator.getInstance();
        
        public int compare(ContactGroupMember lhs, ContactGroupMember rhs) {
            String lDisplayName = lhs.displayName != null ? lhs.displayName : lhs.emailAddress;
            String rDisplayName = rhs.displayName != null ? rhs.displayName : rhs.emailAddress;
            if (lDisplayName != null && rDisplayName != null) {
                return collator.compare(lDisplayName, rDisplayName);
            } else if (lDisplayName != null && rDisplayName == null) {
                // A left name against a null right name returns 1, which is what puts nameless
                // members first.
                return 1;
            } else if (rDisplayName != null && lDisplayName == null) {
                return -1;    // sort items with a null name at the top
            } else {
                return 0;
            }
        }
    }
    
    /**
     * One row's data, where kind 0 is a header, 1 is notes text and 2 is a member, matching the
     * view-type check in getView.
     */
    public class ListItem {
        private int kind;
        private String header;
        private String text;
        private ContactGroupMember group;
        
        public ContactGroupMember getGroup() {
            return group;
        }
        
        public void setGroup(ContactGroupMember group) {
            this.group = group;
        }
        
        public String getText() {
            return text;
        }
        
        public void setText2(String text) {
            this.text = text;
        }
        
        public String getHeader() {
            return header;
        }
        
        public void setHeader(String header) {
            this.header = header;
        }
        
        public int getKind() {
            return kind;
        }
        
        public void setKind(int kind) {
            this.kind = kind;
        }
    }
    
    /**
     * Both branches still fall through to the superclass; the email action addresses every
     * recipient of the group.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == ViewIds.menu_email) {
            composeEmail(null);
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * An empty or null address means the whole group. Recipients a@x, b@y and c@z become
     * "mailto:?to=b%40y&to=c%40z" from the builder, then "mailto:a%40x?to=b%40y&to=c%40z" after
     * the insert; a single address gives "mailto:" followed by its encoded form.
     */
    public final void composeEmail(String emailAddress) {
        if (groupInfo == null) {
            return;
        }
        
        final Uri.Builder uri = new Uri.Builder();
        uri.scheme("mailto");
        
        List<com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEntry> recipients = null;
        if (TextUtils.isEmpty(emailAddress)) {
            recipients = groupInfo.getRecipients();
            // A group with no recipients sends no intent at all.
            if (recipients.size() <= 0) {
                return;
            }
            // Starts at 1 because the first recipient goes into the address part of the URI
            // instead of a query parameter.
            for (int i = 1; i < recipients.size(); i++) {
                uri.appendQueryParameter("to", recipients.get(i).getDestination());
            }
        }
        String uriString = uri.toString();
        if (uriString.startsWith("mailto:")) {
            final StringBuilder builder = new StringBuilder(uriString);
            if (TextUtils.isEmpty(emailAddress)) {
                // Offset 7 is the length of "mailto:", so the encoded address lands just before
                // any "?to=" query.
                builder.insert(7, Uri.encode(recipients.get(0).getDestination()));
            } else {
                builder.insert(7, Uri.encode(emailAddress));
            }
            uriString = builder.toString();
        }
        final Intent email = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO", Uri.parse(uriString));
        // Setting the package keeps the custom SENDTO action from resolving to another app's
        // component.
        email.setPackage(getPackageName());
        // Tells the compose screen which account the group belongs to.
        email.putExtra("account_email", groupInfo.accountEmail);
        startActivity(email);
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem menuItem = menu.findItem(ViewIds.menu_email);
        if (menuItem != null) {
            // Hidden until a record is loaded and reports at least one member; showGroup triggers
            // this again once the load ends.
            menuItem.setVisible(groupInfo != null && groupInfo.memberCount > 0);
        }
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = (ListItem) adapter.getItem(position);
        
        if (item.getGroup() != null) {
            // A nested group opens a new instance of this screen for the subgroup's ID; any other
            // member with an address opens a compose screen for that member alone.
            if ((item.getGroup().memberType == MailboxType.ContactGroup) && (groupInfo != null) && (item.getGroup().memberServerId != null)) {
                final ContactGroupRecord subgroup = groupInfo.getSubgroup(item.getGroup().memberServerId);
                if (subgroup != null) {
                    Intent intent = new Intent(this, ContactGroupDetailActivity.class);
                    intent.putExtra(GROUP_ID_EXTRA, subgroup.id);
                    startActivity(intent);
                }
            } else {
                if (!TextUtils.isEmpty(item.getGroup().emailAddress)) {
                    composeEmail(item.getGroup().emailAddress);
                }
            }
        }
    }
}
