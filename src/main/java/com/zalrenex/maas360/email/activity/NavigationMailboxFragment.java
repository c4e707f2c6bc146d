/*
 * Builds and shows the folder list of one mail account inside a navigation drawer. Arguments from
 * newInstance are read lazily by loadArguments; onCreateView wires the RecyclerView to a
 * NavigationAdapter, and onActivityCreated and onResume start a reload through
 * refreshMailboxListOnUi. A MailboxLoadTask queries the mailbox provider on a background thread,
 * sorts the rows into groups and flattens them, with placeholder and header rows, into one list
 * that onPostExecute hands to the adapter. The loadTask and refreshPending fields make a refresh
 * requested during a load run once after it, and onPause cancels a running load so that onResume
 * can start it again.
 */
package com.zalrenex.maas360.email.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.MailController;

import unnamed.AccountCursorReader;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;
import unnamed.MailboxDrawables;
import unnamed.MailboxItem;
import unnamed.NavigationAdapter;
import unnamed.RecentMailboxStore;
import unnamed.ResourceIds3;
import unnamed.ViewFinder;

/**
 * Left navigation panel which displays list of mailboxes.
 * This fragment should be used as a navigation panel in a {@link DrawerLayout}.
 * Use {@link RecyclerView} to display list of mailboxes
 */
public class NavigationMailboxFragment extends Fragment {


    /**
     * String used to identify class
     */
    public final String TAG = NavigationMailboxFragment.class.getSimpleName();

    /**
     * Column order is the order the provider returns; "_id" is exposed a second time under the
     * alias orgMailboxId, which AccountCursorReader.getOrgMailboxId reads, and rowType is a
     * constant 0 column for every row.
     */
    public final static String[] MAILBOX_PROJECTION = new String[] {
            "_id",
            "_id AS orgMailboxId",
            "displayName",
            "type",
            "unreadCount",
            "parentKey",
            "messageCount",
            "0 AS rowType",
            "flags",
            "accountKey",
            "userEnabledAutoSync"
    };

    /**
     * Filled from the "enable_highlight" argument by loadArguments.
     */
    public boolean enableHighlight;
    /**
     * Filled from the "current_mailbox_id" argument; the background task declares a local of the
     * same name, so the loop there never touches this field.
     */
    public long currentMailboxId;
    /**
     * Boxed so that null means the arguments are not read yet; loadArguments returns early once it
     * is set.
     */
    public Long accountId;
    /**
     * Kept here and also pushed to the adapter by setSelectedMailbox.
     */
    public long selectedMailboxId;

    public RecyclerView recyclerView;
    /**
     * Created in onCreate, before the view exists, and attached to the RecyclerView in
     * onCreateView.
     */
    public LinearLayoutManager layoutManager;

    public NavigationAdapter adapter;
    /**
     * Set through setListener; notifyListener calls it without a null check, so it must be set
     * before any mailbox action is reported.
     */
    public EmailUiController listener;

    /**
     * Captured in onCreate and used by the background task for content queries and strings.
     */
    public Activity activity;

    /**
     * Assigned in onCreateView; onResume calls it, so it relies on the view having been created
     * first.
     */
    public MailController accountManager;

    /**
     * Set when a refresh is requested while loadTask is non-null; onPostExecute then starts
     * exactly one more load, however many requests came in.
     */
    public boolean refreshPending;

    /**
     * Static, so loads from every fragment instance share one worker thread and run one after
     * another in submission order.
     */
    public final static Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Non-null from the moment a load is submitted until it finishes or is cancelled in onPause;
     * refreshMailboxList uses it to detect a load in progress.
     */
    public AsyncTask<Void, Void, Void> loadTask;
    public View loadingView;
    /**
     * Set when onPause cancels a load, so the next onResume reloads even if the account did not
     * change.
     */
    private boolean reloadOnResume;

    /**
     * Reads the arguments only once. It requires setArguments to have been called, as newInstance
     * does; a missing key yields 0 or false from the Bundle.
     */
    private void loadArguments() {
        if (accountId != null) return;
        accountId = getArguments().getLong("account_id");
        currentMailboxId = getArguments().getLong("current_mailbox_id");
        enableHighlight =
                getArguments().getBoolean("enable_highlight");
    }

    /**
     * Packs the three values into the argument bundle, so they survive the fragment being
     * recreated by the system.
     */
    public static NavigationMailboxFragment newInstance(long accountId,
                                                        long currentMailboxId, boolean enableHighlight){
        Bundle args = new Bundle();
        args.putLong("account_id", accountId);
        args.putLong("current_mailbox_id", currentMailboxId);
        args.putBoolean("enable_highlight", enableHighlight); //$NON-NLS-1$

        NavigationMailboxFragment f = new NavigationMailboxFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Every caller goes through loadArguments first, so this is usable before onCreate runs.
     */
    public long getAccountId() {
        loadArguments();
        return accountId;
    }

    /**
     * Called after the mailbox list has been loaded.
     */
    public final void onRefreshEnd() {
    }

    /**
     * Callback for reporting mailbox actions; the listener actually used by notifyListener is an
     * EmailUiController.
     */
    public interface MailboxSelectionListener {
        /**
         * Call this when a mailbox action is performed.
         *
         * @param mailboxId the id of the selected mailbox
         */
        void onMailboxAction(long accountId, long mailboxId, boolean mailboxChange);
    }

    /**
     * Refresh the current mailbox list. If a load is already running, a refresh is marked
     * as pending instead.
     */
    public final void refreshMailboxList() {
        // Coalesces requests: while a load is in flight, further calls only raise the flag, and
        // onPostExecute starts a single follow-up load.
        if (loadTask != null) {
            refreshPending = true;
            FileLogger.logInfo(TAG, this + " refreshMailboxList already running, marking refresh pending");
            return;
        }
        FileLogger.logInfo(TAG, this + " refreshMailboxList starting executor");
        // executeOnExecutor with the shared single-thread executor instead of the default one, so
        // the task is queued behind any other mailbox load.
        loadTask = new MailboxLoadTask().executeOnExecutor(EXECUTOR, (Void) null);
    }

    /**
     * Inform the listener that a mailbox action has been performed.
     *
     * @param mailboxId the mailbox which has been selected
     * @param mailboxChanged passed on to the listener
     */
    public void notifyListener(long accountId, long mailboxId, boolean mailboxChanged) {
        listener.onMailboxAction(accountId, mailboxId, mailboxChanged);
    }

    /**
     * Refresh bookkeeping touches loadTask and refreshPending, which onPostExecute and onPause
     * also change on the main thread; posting there keeps all access on that one thread.
     */
    public void refreshMailboxListOnUi() {
        activity.runOnUiThread(this::refreshMailboxList);
    }


    /**
     * Builds the drawer list off the main thread; the three result fields are written in
     * doInBackground and read in onPostExecute.
     */
    public class MailboxLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Flat list handed to the adapter: placeholders, inbox, special rows, system and auto-sync
         * folders, recent folders, headers, the folder tree row and the all-accounts header.
         */
        public List<MailboxItem> mMailboxItems;
        public List<EmailAccount> mAccounts;
        /**
         * Unread count per account id, taken from each account's inbox row.
         */
        public Map<Long, Integer> mUnreadCounts;

        @Override
        public Void doInBackground(Void... voids) {

            FileLogger.logInfo(TAG, this + " doInBackground start");
            
            // Only used to log how long the load took.
            final long startTime = System.currentTimeMillis();
            // cancel(false) in onPause does not interrupt the thread, so these repeated checks are
            // what stop the work early; a cancelled task then gets onCancelled instead of
            // onPostExecute.
            if (isCancelled()) return null;

            final List<MailboxItem> mailboxItemList = new ArrayList<>();

            // Two leading rows that carry only fixed negative ids, ahead of any row from the
            // database.
            MailboxItem inboxRowTemp = new MailboxItem();
            inboxRowTemp.id = -11L;
            mailboxItemList.add(inboxRowTemp);

            MailboxItem starredRowTemp = new MailboxItem();
            starredRowTemp.id = -13L;
            mailboxItemList.add(starredRowTemp);

            mAccounts = EmailAccount.getAllAccounts(activity);
            // The account id as a string, for the selection argument of the query below.
            String accountIdStr = Long.toString(getAccountId());

            EmailAccount account = null;

            // The last account with a matching id is used
            for (EmailAccount temp: mAccounts) {
                if (temp.id == getAccountId()) {
                    account = temp;
                }
            }

            // Returning here leaves the result fields null or unset, and onPostExecute passes them
            // to the adapter as they are.
            if (account == null) {
                FileLogger.logError(TAG, this + " Account " + getAccountId() + " was not found in the list of accounts");
                return null;
            }

            if (isCancelled()) return null;

            final List<Long> recentMailboxIds;
            final RecentMailboxStore recentMailboxStore = RecentMailboxStore.getInstance(activity);
            // The ids are later tested with contains against each row's mailbox id, so this list
            // only decides which rows enter the recent group.
            recentMailboxIds = recentMailboxStore.getRecentMailboxIds(getAccountId(), true);
            if (isCancelled()) return null;

            List<MailboxItem> inboxMailboxItemList = new ArrayList<>();
            List<MailboxItem> systemMailboxItemList = new ArrayList<>();
            List<MailboxItem> autoSyncMailboxItemList = new ArrayList<>();
            List<MailboxItem> recentItemsList = new ArrayList<>();
            List<MailboxItem> allFolderItemsList = new ArrayList<>();
            List<MailboxItem> userMailboxWithoutParentItemList = new ArrayList<>();
            List<MailboxItem> mailboxItemListOfChildrenItemList = new ArrayList<>();
            // Created before the cursor loop because inbox rows of every account feed it, not only
            // rows of this account.
            mUnreadCounts = new HashMap<>();
            // Accounts that have an inbox row; at the end mAccounts is cut down to these.
            final Set<Long> accountsWithInboxes = new HashSet<>();

            long currentAccountKey;
            int currentMailboxType;
            boolean currentMailboxAutoSync;
            long currentMailboxId;
            int currentMailboxParentKey;
            String currentMailboxDisplayName;
            int currentMailboxUnreadCount;
            int currentMailboxMessageCount;
            int currentMailboxFlags;

            // Selects this account's visible rows with type below 64, plus type 0 rows of every
            // account. The CASE sorts type 0 first, then 3, 4, 5, 6, 7, and all other types last
            // with key 10; for example rows of types 1, 4 and 0 come back as 0, 4, 1, and rows
            // with equal keys are in no set order.
            try (final Cursor cursor = activity.getContentResolver().query(Mailbox2.CONTENT_URI, MAILBOX_PROJECTION,
                    "(accountKey=? AND type<64 AND flagVisible=1) OR type=0",
                    new String[]{accountIdStr},
                    "CASE type WHEN 0 THEN 0"
                            + " WHEN 3 THEN 1"
                            + " WHEN 4 THEN 2"
                            + " WHEN 5 THEN 3"
                            + " WHEN 6 THEN 4"
                            + " WHEN 7 THEN 5"
                            + " ELSE 10 END")) {

                // A null cursor skips the loop and the task goes on with empty groups.
                while (cursor != null && cursor.moveToNext()) {
                    currentAccountKey = AccountCursorReader.getAccountKey(cursor);
                    currentMailboxType = AccountCursorReader.getType(cursor);
                    // Any nonzero value counts as auto-sync enabled.
                    currentMailboxAutoSync = AccountCursorReader.getUserEnabledAutoSync(cursor) != 0;
                    currentMailboxId = AccountCursorReader.getOrgMailboxId(cursor);
                    currentMailboxParentKey = AccountCursorReader.getParentKey(cursor);
                    currentMailboxDisplayName = AccountCursorReader.getDisplayName(activity, cursor);
                    currentMailboxUnreadCount = AccountCursorReader.getUnreadCount(cursor);
                    currentMailboxMessageCount = AccountCursorReader.getMessageCount(cursor);
                    currentMailboxFlags = AccountCursorReader.getFlags(cursor);

                    //If this is an account inbox, process specially
                    if (currentMailboxType == 0) {
                        // Inbox rows of other accounts do not become list items; they only feed
                        // the unread counts and the inbox set below.
                        if (currentAccountKey == account.id) {
                            final MailboxItem mailboxItem = new MailboxItem();
                            mailboxItem.id = currentMailboxId;
                            mailboxItem.type = currentMailboxType;
                            mailboxItem.account = account;
                            mailboxItem.parentKey = currentMailboxParentKey;
                            mailboxItem.displayName = currentMailboxDisplayName;
                            mailboxItem.unreadCount = currentMailboxUnreadCount;
                            mailboxItem.flags = currentMailboxFlags;
                            mailboxItem.visible= true;
                            inboxMailboxItemList.add(mailboxItem);
                        }
                        //We use the unread count for the inbox
                        mUnreadCounts.put(currentAccountKey, currentMailboxUnreadCount);
                        accountsWithInboxes.add(currentAccountKey);
                    }

                    //System mailboxes of this account
                    if (currentAccountKey == account.id) {
                        // Inbox rows were handled above and type 1 rows go to the user folder
                        // groups, so neither becomes a system row.
                        if (currentMailboxType != 1
                            && currentMailboxType != 0) {
                            final MailboxItem mailboxItem = new MailboxItem();
                            mailboxItem.id = currentMailboxId;
                            mailboxItem.type = currentMailboxType;
                            mailboxItem.account = account;
                            mailboxItem.parentKey = currentMailboxParentKey;
                            mailboxItem.displayName = currentMailboxDisplayName;
                            mailboxItem.unreadCount = currentMailboxUnreadCount;
                            mailboxItem.messageCount = currentMailboxMessageCount;
                            mailboxItem.flags = currentMailboxFlags;
                            mailboxItem.visible = true;
                            // Type 4 is shown only when it holds messages, and type 3 likewise
                            // unless the account syncs drafts; every other type is always shown.
                            // For example a type 3 row with draft sync off and messageCount 0 is
                            // dropped, but with messageCount 2 it is added.
                            if (currentMailboxType != 4
                                && (currentMailboxType != 3 || account.isDraftSyncEnabled())) {
                                systemMailboxItemList.add(mailboxItem);
                            } else if (mailboxItem.messageCount > 0) {
                                // Otherwise the mailbox is only shown when it holds messages
                                systemMailboxItemList.add(mailboxItem);
                            }
                        }

                        //Auto-synced user mailboxes
                        if (currentMailboxType == 1) {
                            if (currentMailboxAutoSync) {
                                final MailboxItem mailboxItem = new MailboxItem();
                                mailboxItem.id = currentMailboxId;
                                mailboxItem.type = currentMailboxType;
                                mailboxItem.account = account;
                                mailboxItem.parentKey = currentMailboxParentKey;
                                mailboxItem.displayName = currentMailboxDisplayName;
                                mailboxItem.unreadCount = currentMailboxUnreadCount;
                                mailboxItem.flags = currentMailboxFlags;
                                mailboxItem.visible = true;
                                autoSyncMailboxItemList.add(mailboxItem);
                            }
                        }
                        //Recently used mailboxes
                        if (recentMailboxIds.contains(currentMailboxId)) {
                            final MailboxItem mailboxItem = new MailboxItem();
                            mailboxItem.id = currentMailboxId;
                            mailboxItem.displayName = currentMailboxDisplayName;
                            mailboxItem.parentKey = currentMailboxParentKey;
                            mailboxItem.type = currentMailboxType;
                            mailboxItem.account = account;
                            mailboxItem.messageCount = currentMailboxMessageCount;
                            mailboxItem.flags = currentMailboxFlags;
                            mailboxItem.visible = true;
                            recentItemsList.add(mailboxItem);
                        }
                        //Processes all folders for a given account
                        if (currentMailboxType == 0
                            || currentMailboxType == 3
                            || currentMailboxType == 5
                            || currentMailboxType == 7
                            || currentMailboxType == 6) {
                            final MailboxItem mailboxItem = new MailboxItem();
                            mailboxItem.id = currentMailboxId;
                            mailboxItem.type = currentMailboxType;
                            mailboxItem.account = account;
                            mailboxItem.parentKey = currentMailboxParentKey;
                            mailboxItem.displayName = currentMailboxDisplayName;
                            mailboxItem.flags = currentMailboxFlags;
                            allFolderItemsList.add(mailboxItem);
                        }
                        //Top level user mailboxes
                        if (currentMailboxType == 1) {
                            // Type 1 rows are split by parentKey: -1 marks a top-level folder,
                            // anything else a child to be linked later.
                            if (currentMailboxParentKey == -1L) {
                                final MailboxItem mailboxItem = new MailboxItem();
                                mailboxItem.id = currentMailboxId;
                                mailboxItem.type = currentMailboxType;
                                mailboxItem.account = account;
                                mailboxItem.parentKey = currentMailboxParentKey;
                                mailboxItem.displayName = currentMailboxDisplayName;
                                mailboxItem.flags = currentMailboxFlags;
                                userMailboxWithoutParentItemList.add(mailboxItem);
                            }
                        }

                        //User mailboxes that have a parent
                        if (currentMailboxType == 1) {
                            if (currentMailboxParentKey != -1L) {
                                final MailboxItem mailboxItem = new MailboxItem();
                                mailboxItem.id = currentMailboxId;
                                mailboxItem.type = currentMailboxType;
                                mailboxItem.account = account;
                                mailboxItem.parentKey = currentMailboxParentKey;
                                mailboxItem.displayName = currentMailboxDisplayName;
                                mailboxItem.flags = currentMailboxFlags;
                                mailboxItemListOfChildrenItemList.add(mailboxItem);
                            }
                        }
                    }
                }
            }

            //Add all the rows to the list

            //Account inbox
            mailboxItemList.addAll(inboxMailboxItemList);

            FileLogger.logInfo(TAG, this + " doInBackground sizes"
                    + " inboxMailboxItemList=" + inboxMailboxItemList.size()
                    +  " systemMailboxItemList=" + systemMailboxItemList.size()
                    +  " autoSyncMailboxItemList=" + autoSyncMailboxItemList.size()
                    +  " recentItemsList=" + recentItemsList.size()
                    +  " allFolderItemsList=" + allFolderItemsList.size()
                    +  " userMailboxWithoutParentItemList=" + userMailboxWithoutParentItemList.size()
                    +  " mailboxItemListOfChildrenItemList=" + mailboxItemListOfChildrenItemList.size());

            if (isCancelled()) return null;

            //Special mailboxes, shown only when they contain messages
            final MailboxDrawables drawables = MailboxDrawables.getInstance(activity.getApplicationContext());

            //Primary folder view
            {
                // Four special rows, in the fixed order -4, -3, -7, -8; each is added only when
                // getAccountMailboxCount returns a positive count for this account.
                MailboxItem primaryFoldersHeader;

                primaryFoldersHeader = new MailboxItem();
                primaryFoldersHeader.id = -4L;
                primaryFoldersHeader.type = 1;
                primaryFoldersHeader.account = account;
                primaryFoldersHeader.displayName = drawables.getSpecialMailboxName(-4L);
                primaryFoldersHeader.messageCount = MailboxDrawables.getAccountMailboxCount(activity.getApplicationContext(), -4L, accountId);
                primaryFoldersHeader.visible = true;
                if (primaryFoldersHeader.messageCount > 0) {
                    mailboxItemList.add(primaryFoldersHeader);
                }

                primaryFoldersHeader = new MailboxItem();
                primaryFoldersHeader.id = -3L;
                primaryFoldersHeader.type = 1;
                primaryFoldersHeader.account = account;
                primaryFoldersHeader.displayName = drawables.getSpecialMailboxName(-3L);
                primaryFoldersHeader.messageCount = MailboxDrawables.getAccountMailboxCount(activity.getApplicationContext(), -3L, accountId);
                primaryFoldersHeader.visible = true;
                if (primaryFoldersHeader.messageCount > 0) {
                    mailboxItemList.add(primaryFoldersHeader);
                }

                primaryFoldersHeader = new MailboxItem();
                primaryFoldersHeader.id = -7L;
                primaryFoldersHeader.type = 1;
                primaryFoldersHeader.account = account;
                primaryFoldersHeader.displayName = drawables.getSpecialMailboxName(-7L);
                primaryFoldersHeader.messageCount = MailboxDrawables.getAccountMailboxCount(activity.getApplicationContext(), -7L, accountId);
                primaryFoldersHeader.visible = true;
                if (primaryFoldersHeader.messageCount > 0) {
                    mailboxItemList.add(primaryFoldersHeader);
                }

                primaryFoldersHeader = new MailboxItem();
                primaryFoldersHeader.id = -8L;
                primaryFoldersHeader.type = 1;
                primaryFoldersHeader.account = account;
                primaryFoldersHeader.displayName = drawables.getSpecialMailboxName(-8L);
                primaryFoldersHeader.messageCount = MailboxDrawables.getAccountMailboxCount(activity.getApplicationContext(), -8L, accountId);
                primaryFoldersHeader.visible = true;
                if (primaryFoldersHeader.messageCount > 0) {
                    mailboxItemList.add(primaryFoldersHeader);
                }
            }

            if (isCancelled()) return null;

            // Collections.sort uses MailboxItem's own ordering, so each group keeps the order that
            // compareTo defines.
            Collections.sort(systemMailboxItemList);
            mailboxItemList.addAll(systemMailboxItemList);

            if (isCancelled()) return null;

            Collections.sort(autoSyncMailboxItemList);
            mailboxItemList.addAll(autoSyncMailboxItemList);

            if (isCancelled()) return null;

            //Header: recent emails
            if (!recentItemsList.isEmpty()) {
                MailboxItem recentItemsHeader = new MailboxItem();
                recentItemsHeader.id = -14L;
                recentItemsHeader.displayName = activity.getString(R.string.mailbox_list_recent_mailboxes);
                mailboxItemList.add(recentItemsHeader);

                Collections.sort(recentItemsList);
                mailboxItemList.addAll(recentItemsList);
            }

            if (isCancelled()) return null;

            //Header: All folders
            MailboxItem allFoldersHeader = new MailboxItem();
            allFoldersHeader.id = -14L;
            allFoldersHeader.displayName = activity.getString(R.string.mailbox_list_user_mailboxes);
            mailboxItemList.add(allFoldersHeader);

            // Single row whose children list holds the folder tree instead of putting the folders
            // into mailboxItemList itself; it starts at depth 0.
            MailboxItem userMailboxes = new MailboxItem();
            userMailboxes.id = -12L;
            userMailboxes.type = 1;
            userMailboxes.account = account;
            userMailboxes.displayName = drawables.getSpecialMailboxName(-12L);
            userMailboxes.depth = 0;
            userMailboxes.children = new ArrayList<>();
            userMailboxes.visible = true;
            mailboxItemList.add(userMailboxes);

            // The children start with the fixed-type folders in cursor order, followed by the
            // sorted top-level user folders.
            userMailboxes.children.addAll(allFolderItemsList);

            //Top level user mailboxes without a parent are added after the other folders.
            Collections.sort(userMailboxWithoutParentItemList);
            userMailboxes.children.addAll(userMailboxWithoutParentItemList);

            if (isCancelled()) return null;

            //All mailboxes which have a parent i.e. a child mailbox will be added here. To create
            //the relationship between parent and child, these list of mailboxes has to come after
            //adding top level mailboxes to the children list.
            Collections.sort(mailboxItemListOfChildrenItemList);

            if (isCancelled()) return null;

            //Header: all accounts
            MailboxItem allAccountsHeader = new MailboxItem();
            // Last row of the list, with type 11.
            allAccountsHeader.id = -10L;
            allAccountsHeader.type = 11;
            allAccountsHeader.displayName = drawables.getSpecialMailboxName(-10L);
            allAccountsHeader.depth = 0;
            mailboxItemList.add(allAccountsHeader);

            //Form parent-child relationship for the mailboxes
            linkChildren(userMailboxes.children, mailboxItemListOfChildrenItemList);

            mMailboxItems = mailboxItemList;

            // Drops accounts that have no type 0 row in the query result, so the adapter gets only
            // accounts whose unread counts are in mUnreadCounts.
            mAccounts.removeIf(emailAccount -> !accountsWithInboxes.contains(emailAccount.id));

            FileLogger.logInfo(TAG, this + " doInBackground sizes"
                    + " mMailboxItems=" + mMailboxItems.size()
                    +  " mUnreadCounts=" + mUnreadCounts
                    +  " mAccounts=" + mAccounts.size()
                    +  " time=" + (System.currentTimeMillis() - startTime) + "ms");

            return null;
        }

        /**
         * Create parent-child relationship in mailboxes by completing the children list.
         * Children whose parent is not found are added to the items list.
         */
        public final void linkChildren(List<MailboxItem> items, List<MailboxItem> mailboxItemListOfChildren) {
            // Both lists go into one map so that a child can find its parent among the top-level
            // items or among the other children; on duplicate ids the later put wins, so a child
            // replaces a top-level item with the same id.
            Map<Long, MailboxItem> itemsById = new HashMap<>();
            for (MailboxItem item : items) {
                itemsById.put(item.id, item);
                // Only top-level items get their depth reset here; children keep whatever depth
                // they already have.
                item.depth = 0;
            }
            for (MailboxItem item : mailboxItemListOfChildren) {
                itemsById.put(item.id, item);
            }

            for (MailboxItem item : mailboxItemListOfChildren) {
                MailboxItem parent = itemsById.get(item.parentKey);
                // A child whose parentKey matches no id in the map is added to items as a
                // top-level entry instead of being dropped.
                if (parent == null) {
                    items.add(item);
                    continue;
                }

                // Children lists are created on demand, so a leaf item keeps a null list.
                if (parent.children == null)
                    parent.children = new ArrayList<>();

                parent.children.add(item);
                item.parent = parent;
            }
        }


        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Runs on the main thread after a load that was not cancelled; it swaps the progress
            // view for the list.
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            adapter.setMailboxData(mMailboxItems, mAccounts, mUnreadCounts);

            // Cleared before checking refreshPending so that the follow-up load can take the
            // field.
            loadTask = null;

            if (refreshPending) {
                refreshPending = false;
                FileLogger.logWarning(TAG, this + " onPostExecute refresh was pending, refreshing the list");
                // The pending load is started directly from here, not through refreshMailboxList,
                // which would only raise the flag again if loadTask were still set.
                loadTask = new MailboxLoadTask().executeOnExecutor(EXECUTOR, (Void) null);
            } else {
                FileLogger.logInfo(TAG, this + " onPostExecute refresh was not pending");
                loadTask = null;
            }
            // Called whether or not a follow-up load was started.
            onRefreshEnd();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            FileLogger.logWarning(TAG, this + " onCancelled");
        }

        @Override
        public String toString() {
            // Used as the prefix of every log line from this task, so lines from different loads
            // can be told apart by hash code.
            return "MailboxLoadTask["+hashCode()+", Account #"+getAccountId()+"]";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileLogger.logDebug(TAG, this + " onActivityCreated");
        ViewFinder.register(this);
        // Starts the first load once the view from onCreateView exists, since onPostExecute needs
        // recyclerView, loadingView and adapter.
        refreshMailboxListOnUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.logDebug(TAG, this + " onCreate");
        // The activity is captured before super.onCreate so that the layout manager can be built
        // with it.
        activity = getActivity();
        layoutManager = new LinearLayoutManager(activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.logDebug(TAG, this + " onCreateView");
        View rootView = inflater.inflate(R.layout.email_navigation_drawer, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds3.nav_recycler_view);
        loadingView = rootView.findViewById(ResourceIds3.loading_mailboxes_progress);
        recyclerView.setLayoutManager(layoutManager);
        accountManager = MailController.getInstance(activity);

        // The adapter gets the activity's drawer layout, the account id and this fragment.
        adapter = new NavigationAdapter(activity, (DrawerLayout) activity.findViewById(ResourceIds3.drawer_layout),
                getAccountId(), NavigationMailboxFragment.this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onPause() {
        // cancel(false) lets doInBackground run to its next isCancelled check; afterwards
        // onPostExecute is not called, so a cancelled load never reaches the adapter.
        super.onPause();
        FileLogger.logDebug(TAG, this + " onPause");
        if (loadTask != null) {
            FileLogger.logInfo(TAG, this + " onPause canceling running task");
            loadTask.cancel(/*may=*/false);
            loadTask = null;
            reloadOnResume = true;
        }
        // Cleared even without a running task, so a request raised before pausing does not trigger
        // a load after resume.
        refreshPending = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.logDebug(TAG, this + " onResume");
        // Reloads when the account changed or a load was cancelled in onPause, otherwise the list
        // from the previous load stays. accountManager is set in onCreateView.
        if (accountManager.hasAccountChanged(getAccountId()) || reloadOnResume) {
            reloadOnResume = false;
            refreshMailboxListOnUi();
        }
    }

    @Override
    public String toString() {
        return "NavigationMailboxFragment["+hashCode()+", Account #"+getAccountId()+"]";
    }

    public void setListener(EmailUiController listener) {
        this.listener = listener;
    }
    /**
     * Needs the adapter, so it must not be called before onCreateView.
     */
    public void setSelectedMailbox(long mailboxId) {
        this.selectedMailboxId = mailboxId;
        adapter.setSelectedMailbox(mailboxId);
    }
}
