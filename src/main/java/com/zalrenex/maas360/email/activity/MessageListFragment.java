/*
 * Shows one message list, chosen by a ListContext that may be a mailbox, a conversation, a search
 * or a standalone search result, in a RecyclerView. Rows come from a LoaderManager loader with id
 * 1, and the loader class depends on the kind of context. The lifecycle runs in a fixed order:
 * onCreate builds the adapter and restores saved state, onCreateView inflates and wires the views,
 * and onActivityCreated registers the controller callback and starts the loader. After that,
 * onLoadFinished refreshes the cached account and mailbox, the action permissions, the search
 * header, sync requests and the banners. Scrolling to the end loads further pages of 100 rows, up
 * to page 10. Swipes delete a row after a 3 second delay or apply a mark action. A multi-select
 * action mode, floating action buttons and several notice banners share the same cached state.
 */
package com.zalrenex.maas360.email.activity;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.MailController;
import com.zalrenex.maas360.email.MainThreadListener;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.email.activity.setup.AccountSettings;
import com.zalrenex.maas360.emailcommon.batterysaver.BatterySaverInfo;
import com.zalrenex.maas360.emailcommon.floatingactionbutton.FloatingActionButton;
import com.zalrenex.maas360.emailcommon.floatingactionbutton.FloatingActionsMenu;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.AbstractEntry;
import unnamed.AccountMessageCursorLoader;
import unnamed.MailPreferences;
import unnamed.AssistantManager;
import unnamed.AssistantResponses;
import unnamed.BackgroundExecutor;
import unnamed.BaseActivity2;
import unnamed.BatteryOptimizationDialog;
import unnamed.CollectionUtils;
import unnamed.ColorResources;
import unnamed.ConversationCursorLoader;
import androidx.loader.content.Loader;
import unnamed.DrawableResources;
import unnamed.EmailAccount;
import unnamed.ExactAlarmDialogHelper;
import unnamed.FeatureFlags;
import unnamed.FileLogger;
import unnamed.ItemUpdate;
import com.zalrenex.maas360.email.activity.ListContext;
import unnamed.LogonHoursDialogFragment;
import unnamed.Mailbox2;
import unnamed.MailboxCursorLoader;
import unnamed.MailboxUtilities;
import unnamed.MenuResourceIds;
import unnamed.MessageCursor;
import unnamed.MessageEntry;
import unnamed.MessageListItem;
import unnamed.MessageListAdapter;
import unnamed.WindowSetup;
import unnamed.MoveMailFragment;
import unnamed.FolderMoveAdapter;
import unnamed.PendingOperation;
import unnamed.SearchCursorLoader;
import unnamed.SettingsRequest;
import unnamed.PluralIds2;
import unnamed.SyncPeriodFormatter;
import unnamed.UnreadBadgeView;
import unnamed.ViewFinder;
import unnamed.ViewIds;

/**
 * The fragment is its own listener for several roles: clicks on the floating buttons and the
 * shadow overlay, the move and confirmation dialogs, adapter selection events, drag and touch
 * events, and battery saver changes.
 */
public class MessageListFragment extends Fragment implements View.OnClickListener, MessageListAdapter.MessageListListener,
        FolderMoveAdapter.MoveListener, View.OnDragListener, View.OnTouchListener, ConfirmationDialog.Listener,
        BatterySaverHandlerThread.Listener {

    /**
     * Log tag used with FileLogger for the calls that do not log under "Email".
     */
    public static final String TAG = "h";

    /**
     * Passed to both initLoader and restartLoader. onLoadFinished ends the auto-refresh phase only
     * for the loader with this id.
     */
    protected static final int MESSAGE_LIST_LOADER_ID = 1;

    /**
     * Argument key under which newInstance stores the ListContext. loadListContext reads it back
     * lazily.
     */
    private static final String LISTCONTEXT_KEY = "listContext";

    /**
     * Swipe action ids compared with adapter.getAction(). The move action is compared as a string
     * literal where it is used.
     */
    private static final String ACTION_READ = "action_read";

    private static final String ACTION_FLAG = "action_flag";

    // Key tags for outstate
    private static final String STATE_PAGE_NUMBER = "MessageListFragment.page_number";

    private static final String BUNDLE_LIST_STATE = "MessageListFragment.state.listState";

    /**
     * The value saved under this key is the id of the first completely visible row, when there is
     * one. It is read back into selectedMessageId, so after recreation the list scrolls back to
     * roughly where it was.
     */
    private static final String STATE_SELECTED_MESSAGE_ID = "messageListFragment.state.listState.selected_message_id";

    /**
     * Saved only for search lists. A value of -1 means the count has not been captured yet.
     */
    private static final String STATE_SEARCH_RESULT_COUNT = "MessageListFragment.state.searchResultCount";

    private static final String STATE_SEARCH_QUERY = "MessageListFragment.search_query";

    private static final String STATE_SEARCH_MAILBOX_ID = "MessageListFragment.search_mailboxId";

    private static final String STATE_SEARCH_SEARCH_MAILBOX_ID = "MessageListFragment.search_searchMailboxId";

    /**
     * Restored into the rebuilt searchInfo so that server paging continues from the same offset.
     */
    private static final String STATE_SEARCH_RESULTS_OFFSET = "MessageListFragment.search_results_offset";

    protected static final String STATE_SEARCH_COLUMN_KEY = "MessageListFragment.search_column_key";

    /**
     * Ids still waiting for delete confirmation. They are saved so that confirming the dialog
     * after recreation still deletes them.
     */
    private static final String STATE_DELETE_ARRAY = "MessageListFragment.state.delete_confirmation_array";

    /**
     * Preference read in onResume into replyEnabled. It chooses between the quick reply button and
     * the full floating menu in a single-pane conversation.
     */
    private static final String PREF_REPLY = "reply";

    /**
     * Set when a server search has been requested. It stops onLoadFinished from starting a second
     * server load for the first search page.
     */
    protected static final String SERVER_LOAD_MORE_REQUESTED = "MessageListFragment.server_load_more_requested";

    protected static final String SERVER_SUPPORTED = "MessageListFragment.server_search_supported";

    /**
     * Set when the server reported no results. While set, restoreInstanceState keeps the search
     * footer hidden.
     */
    protected static final String SERVER_SEARCH_NO_RESULT = "MessageListFragment.server_search_no_result";

    public View notificationSeparator;

    public FloatingActionButton forwardButton;

    public TextView syncRestrictionsText;

    public FloatingActionButton quickReplyButton;

    public ImageView syncRestrictionsImage;

    public View shadowBackground;

    public View filterInfo;

    public ProgressBar progressCircular;

    public TextView clearFilterButton;

    public ProgressBar searchProgressBar;

    public int listOffset;

    public TextView noMessageText;

    /**
     * Main-looper handler created in onCreateView. Every downward scroll clears its whole queue
     * before posting scrollCheckRunnable, which also drops any reload that
     * postReloadIfSearchChanged had posted there.
     */
    public Handler scrollHandler;

    public Runnable scrollCheckRunnable;

    public String searchQuery;

    /**
     * Passed to the search loader as its requestLoad flag. reloadMessages and restoreInstanceState
     * set it, and onLoadFinished clears it.
     */
    public boolean searchRequested;

    public boolean serverSearchNoResult;

    /**
     * Copied from the adapter in onLoadFinished and cleared in onLoaderReset. Readers must allow
     * for null before the first load.
     */
    public EmailAccount account;

    public Mailbox2 mailbox;

    public Mailbox2 searchMailbox;

    public boolean busy;

    /**
     * Copied from adapter.isFolderReady(). It gates refreshIfNeeded, requestSync,
     * startServerSearch and pull-to-refresh.
     */
    public boolean canSync;

    /**
     * Taken from adapter.getSelectionIndex(). hasItems tests it against zero, and in the combined
     * view row colours are shown only when it is above 1.
     */
    public int itemCount;

    /**
     * setShowSendOption changes this and invalidates the options menu only when the value actually
     * changes.
     */
    public boolean showSendOption;

    /**
     * This flag and the other can* flags are set together by updateActionPermissions. Each is true
     * when no mailbox is cached. They decide which swipes are drawn and accepted and which action
     * mode items are visible.
     */
    public boolean canMove;

    public View restrictionsSeparator;

    public boolean canMarkRead;

    public LinearLayout batteryOptimizationNotice;

    public boolean canFlag;

    public View optimizationSeparator;

    public boolean canDelete;

    /**
     * While true, updateActionMode finishes the action mode instead of starting or refreshing it.
     */
    public boolean loadDeferred;

    /**
     * True between onResume and onPause. It is passed to NotificationController.setSuspended, and
     * it decides whether setSelectedMessageId scrolls right away.
     */
    public boolean resumed;

    public Controller controller;

    /**
     * Non-null exactly while an action mode is showing. onCreateActionMode sets it and
     * onDestroyActionMode clears it, and isActionModeActive tests it.
     */
    public ActionMode actionMode;

    public MailController emailManager;

    /**
     * A new instance is made for each action mode. finishActionMode clears its refreshOnDestroy
     * flag before finishing.
     */
    public SelectionActionCallback selectionCallback;

    /**
     * Saved list state restored from the bundle. It is dropped once the next load has finished.
     */
    public Parcelable listState;

    public ActionModeHost actionModeHost;

    // For Swipe to refresh
    public SwipeRefreshLayout swipeRefresh;

    public RecyclerView recyclerView;

    /**
     * Wraps a ControllerListener with a Handler made on the main thread in onCreate. It is
     * registered in onActivityCreated and removed in onDestroy.
     */
    public MainThreadListener<ControllerListener> contentObserver;

    public MessageListAdapter adapter;

    public LinearLayoutManager layoutManager;

    public ItemTouchHelper swipeHelper;

    public Activity activity;

    public boolean replyEnabled;

    // The list page loaded so far; -1 once the page limit is reached
    public int pageNumber;

    /**
     * True from onCreateView until onDestroyView. scrollToSelected and updateActionMode check it
     * before touching views.
     */
    public boolean viewCreated;

    /**
     * This field and the other scroll metrics are refreshed by scrollCheckRunnable to decide
     * whether the end of the list is visible.
     */
    public int firstVisibleItem;

    public ViewGroup searchHeader;

    public int visibleItemCount;

    public ViewGroup listContainer;

    public int totalItemCount;

    public TextView searchHeaderText;

    public ListContext listContext;

    /**
     * Filled by deleteMessages and consumed by the runnable from getDeleteRunnable, which resets
     * it to null. onSaveInstanceState persists it when it is non-empty.
     */
    public long[] pendingDeleteIds;

    public FloatingActionButton assistantButton;

    public FloatingActionButton composeButton;

    public TextView searchCount;

    public LinearLayout exactAlarmsNotice;

    public FloatingActionsMenu fabMenu;

    public LinearLayout syncRestrictionsInfo;

    public View exactAlarmsSeparator;

    public FloatingActionButton replyButton;

    public LinearLayout notificationNotice;

    public FloatingActionButton replyAllButton;

    /**
     * Added to the mail controller in onResume and removed in onStop.
     */
    public final SyncListener syncListener = new SyncListener();

    /**
     * setCallback keeps this non-null by falling back to the no-op instance, so callers invoke it
     * without null checks.
     */
    public MessageListCallback callback = NoOpMessageListCallback.EMPTY;

    /**
     * True until the first load on loader id 1 finishes. In that first pass onLoadFinished
     * requests a sync, hides the list container and scrolls to the selected message.
     */
    public boolean autoRefresh = true;

    /**
     * Makes onLoadFinished redo highlighting, permissions and colours. It is cleared with
     * autoRefresh and set again by applyListContext for a new search.
     */
    public boolean loadRequired = true;

    /**
     * -1 means no message is selected. scrollToSelected and the two-pane auto-select both test for
     * it.
     */
    public long selectedMessageId = -1L;

    public int searchResultCount = -1;

    /**
     * -1 means no search column. Column 4 sends applyListContext down the server search path and
     * hides the footer on server errors.
     */
    public int searchColumnKey = -1;

    public boolean serverLoadMoreRequested = false;

    /**
     * Action waiting for the confirmation dialog. onConfirmed runs it and onCancelled drops it.
     */
    public Runnable pendingAction = null;

    /**
     * Each MailboxCheckTask is registered with this tracker, so onStop can cancel every
     * outstanding task at once.
     */
    public final BackgroundExecutor.Tracker loaderExecutor = new BackgroundExecutor.Tracker();

    // Flag to indicate if the list may have more pages to load
    public boolean hasMorePages = true;

    /**
     * Loader callbacks for MESSAGE_LIST_LOADER_ID. They choose the loader, copy the loaded cursor
     * state into the adapter and derive the fragment state from it.
     */
    public final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // The checks run in order: a search result first, then a search, then a mailbox list with
        // a positive mailbox id, which is split into conversation and account loaders by
        // conversationId. Anything else gets a MailboxCursorLoader. For example, a mailbox list
        // with mailbox id 7 and conversationId -1 gets an AccountMessageCursorLoader, while the
        // same list with mailbox id 0 falls through to MailboxCursorLoader. Every loader receives
        // the current pageNumber.
        public final Loader<Cursor> createLoader(Context context, ListContext listContext, boolean requestLoad) {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug("Email", "MessagesAdapter createLoader listContext=" + listContext);
            }
            adapter.refreshCachedSettings();
            if (listContext.isSearchResult()) {
                return new SettingsRequest(context, listContext, pageNumber);
            }
            if (listContext.isSearch()) {
                return new SearchCursorLoader(context, listContext, requestLoad, pageNumber);
            }
            if (listContext.isMailboxList() && listContext.getMailboxId() > 0L) {
                if (listContext.conversationId != -1L) {
                    return new ConversationCursorLoader(context, listContext, pageNumber);
                }
                return new AccountMessageCursorLoader(context, listContext, pageNumber);
            }
            return new MailboxCursorLoader(context, listContext, pageNumber);
        }

        // True while an empty mailbox is still being synced
        public final boolean isSyncingEmptyMailbox() {
            // The cached mailbox is read once into a local for the null check. The sync state is
            // asked for only when the adapter holds no rows.
            Mailbox2 currentMailbox = mailbox;
            boolean syncing = false;
            if (currentMailbox == null) {
                return false;
            }
            if (adapter.getDataCount() == 0) {
                if (emailManager.isSyncing(mailbox.id)) {
                    syncing = true;
                }
            }
            return syncing;
        }

        // Runs on each completed load. It swaps the cursor state into the adapter, refreshes the
        // cached account, mailbox and flags, may start a server search and a sync, updates the
        // header, action mode, banners and footer, and finally ends the auto-refresh phase for
        // loader id 1.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug("Email", MessageListFragment.this + " onLoadFinished(messages) mailboxId="
                        + getListId() + " for loader " + loader);
            }

            // Assumes every loader built by createLoader delivers a MessageCursor.
            MessageCursor cursor = (MessageCursor) data;
            // Check if the fragment is already destroyed
            if (cursor.isClosed()) {
                return;
            }
            FileLogger.logInfo(TAG, "Total messages loaded = " + cursor.getCount() + " with page number " + pageNumber);
            // Must come before any adapter query below, because the counts and items read
            // afterwards come from this state.
            adapter.swapCursorState(cursor.cursorState);

            if (adapter.getDataCount() > 0) {
                // The first row's id becomes the message that the reply, reply-all and forward
                // buttons act on in onClick.
                listContext.messageId = adapter.getItemId(0);
                noMessageText.setVisibility(View.GONE);
                progressCircular.setVisibility(View.GONE);
            }

            // When the adapter reports nothing more, only the refresh state is reported.
            // autoRefresh and loadRequired stay as they were, so the next finished load runs the
            // full pass.
            if (!adapter.hasMore()) {
                callback.onRefreshStateChanged(autoRefresh);
                return;
            }

            // Update the list info to account for changes
            account = adapter.getListInfo();
            mailbox = adapter.getAccountInfo();
            busy = adapter.isBusy();
            canSync = adapter.isFolderReady();
            itemCount = adapter.getSelectionIndex();

            if (listContext.isSearch()) {
                searchMailbox = adapter.getSecondaryInfo();
                hideSearchProgress();

                // Make sure we do a server search after the cursor has populated
                if (listContext.getSearchInfo().offset == 0 && !serverLoadMoreRequested) {
                    // Before asking the server for more results, the search records the sort key
                    // of the last loaded row, or -1 when nothing is loaded. For example, with 30
                    // rows it takes the sortKey of row 29. loadMailbox then runs on a background
                    // thread.
                    if (adapter.getDataCount() > 0) {
                        long lastSortKey = ((MessageEntry) adapter.getItem(adapter.getDataCount() - 1)).sortKey;
                        listContext.searchInfo.lastItemId = lastSortKey;
                    } else {
                        listContext.searchInfo.lastItemId = -1L;
                    }
                    BackgroundExecutor.runAsyncParallel(new Runnable() {
                        @Override
                        public void run() {
                            controller.loadMailbox(listContext.accountId, listContext.getSearchInfo(), false);
                        }
                    });
                }
            }

            // Stays -1 so that non-search lists show the header without a column filter.
            int searchKey = -1;
            if (mailbox != null && autoRefresh) {
                // The lookback is reset only when it is at least 2 and both the last touch and the
                // last sync are older than its own period. For example, if toMillis gave 3,600,000
                // ms and both times were two hours old, syncLookback becomes -1 and is written to
                // the mailbox row before the sync is requested.
                long syncPeriodMillis = SyncPeriodFormatter.toMillis(mailbox.syncLookback);
                long now = System.currentTimeMillis();
                long timeSinceLastTouch = now - mailbox.lastTouchedTime;
                long timeSinceLastSync = now - mailbox.syncTime;
                if (mailbox.syncLookback >= 2 && timeSinceLastTouch > syncPeriodMillis
                        && timeSinceLastSync > syncPeriodMillis) {
                    FileLogger.logInfo(
                            TAG,
                            "Mailbox " + mailbox.displayName + " was last touched and refreshed more than "
                                    + syncPeriodMillis
                                    + "ms ago; changing sync interval to initial");
                    mailbox.syncLookback = -1;
                    ContentValues cv = new ContentValues();
                    cv.put("syncLookback", Integer.valueOf(mailbox.syncLookback));
                    mailbox.update(activity, cv);
                }
                // Requested on every auto-refresh pass with a cached mailbox, whether or not the
                // lookback was reset.
                emailManager.requestSync(mailbox.id, account.id, false);
            }

            // auto-select something if needed.
            if (ViewFinder.isTwoPane(activity) && loadRequired && listContext.isSearch()
                    && ViewFinder.isWideScreen(activity) && adapter.getDataCount() > 0) {
                if (selectedMessageId == -1L) {
                    checkMailboxDetails(getListId(), ((MessageEntry) adapter.getItem(0)).id);
                }
            }

            updateNotifications(false);

            if (loadRequired) {
                if (getListContext().isSearch()) {
                    Mailbox2 currentMailbox = mailbox;
                    // Search terms are highlighted only when the cached mailbox has type 8. Every
                    // other case clears the highlight.
                    if (currentMailbox != null && currentMailbox.type == 8) {
                        adapter.setHighlightText(getListContext().getSearchInfo().query);
                    } else {
                        adapter.setHighlightText(null);
                    }
                } else {
                    adapter.setHighlightText(null);
                }

                updateActionPermissions();
                // Row colours appear only in the combined view when itemCount is greater than 1.
                adapter.setShowColors(isCombinedView() && itemCount > 1);
            }

            // Search lists show the column the query was limited to, and other lists pass -1.
            int searchColumn = getListContext().isSearch() ? getListContext().getSearchInfo().columnKey : searchKey;
            updateSearchHeader(adapter.getTotalCount(), searchColumn);

            refreshIfNeeded();
            setSearchMode(false);
            searchRequested = false;
            // Selections whose rows vanished are dropped before updateActionMode, so the action
            // mode count matches what is loaded.
            cleanupStaleSelections();
            updateActionMode();
            if (activity instanceof EmailActivity) {
                ((EmailActivity) activity).refreshFragments();
            }
            updateSelectionState(autoRefresh);
            if (autoRefresh) {
                ViewFinder.setVisibility(listContainer, View.GONE);
                // For a non-search list the spinner stays up while an empty mailbox is still
                // syncing.
                if (listContext.isSearch() || !isSyncingEmptyMailbox()) {
                    progressCircular.setVisibility(View.GONE);
                }
                // Scroll the recycler view to the selected position if required
                scrollToSelected();
            }
            if (listState != null) {
                listState = null;
            }
            // Only the main loader ends the first-load phase. From then on loads skip the auto
            // sync and the highlighting pass.
            if (loader.getId() == MESSAGE_LIST_LOADER_ID) {
                autoRefresh = false;
                loadRequired = false;
            }
            // Once no sync is running, the spinner is hidden, and the empty text is shown if no
            // rows arrived.
            if (!emailManager.isSyncing(listContext.getMailboxId())) {
                progressCircular.setVisibility(View.GONE);
                if (adapter.getDataCount() == 0) {
                    noMessageText.setVisibility(View.VISIBLE);
                }
            }
            updateBatteryBanner();
            refreshFilterInfo();
            updateSwipeEnabled();

            // A full page means more pages can be loaded when the user reaches the end of the current list.
            if (adapter.getDataCount() == pageNumber * 100) {
                hasMorePages = true;
                adapter.setLoadingMore(true);
            } else {
                adapter.setLoadingMore(false);
            }

            if (activity instanceof EmailActivity) {
                ((EmailActivity) activity).showBannerForAccount(account);
            }
        }

        // Drops the cursor state and every value derived from it, so no method keeps using a
        // released cursor.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug("Email",
                        MessageListFragment.this + " onLoaderReset(messages)for loader "
                                + loader);
            }
            adapter.swapCursorState(null);
            account = null;
            mailbox = null;
            searchMailbox = null;
            itemCount = 0;
            progressCircular.setVisibility(View.GONE);
        }

        // Ignores the loader id and args. Each restart rebuilds the loader from the current list
        // context, with searchRequested as the load request flag.
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            ListContext listContext = getListContext();
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug("Email", MessageListFragment.this + " onCreateLoader(messages) listContext=" + listContext);
            }
            return createLoader(activity, listContext, searchRequested);
        }
    };

    /**
     * Maps a mailbox type to a scope number: 3 gives 1, 6 gives 2, and any other type gives 0. For
     * example, mapSearchScope(6) returns 2.
     */
    public static int mapSearchScope(int mailboxType) {
        if (mailboxType != 3) {
            if (mailboxType != 6) {
                return 0;
            }
            return 2;
        }
        return 1;
    }

    private void updateAssistantButton() {
        if (AssistantManager.getInstance().isEnabled()) {
            assistantButton.setVisibility(View.VISIBLE);
        } else {
            assistantButton.setVisibility(View.GONE);
        }
    }

    /**
     * initLoader reuses an existing loader with the same id, so after recreation the cached result
     * is delivered again. The header is first reset to a count of 0 with no column.
     */
    private void startLoadingState() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " startLoading");
        }
        setShowSendOption(false);
        updateSearchHeader(0, -1);
        getLoaderManager().initLoader(MESSAGE_LIST_LOADER_ID, null, loaderCallbacks);
    }

    /**
     * Reads the arguments only while the field is null. Once restoreInstanceState or
     * applyListContext has replaced the context, the original argument is not read again.
     * getArguments is expected to hold what newInstance stored.
     */
    private void loadListContext() {
        if (listContext != null) {
            return;
        }
        listContext = (ListContext) getArguments().getParcelable(LISTCONTEXT_KEY);
    }

    /**
     * The context travels in the arguments bundle so the framework can recreate the fragment with
     * it.
     */
    public static MessageListFragment newInstance(ListContext listContext) {
        MessageListFragment f = new MessageListFragment();

        Bundle args = new Bundle();
        args.putParcelable(LISTCONTEXT_KEY, listContext);
        f.setArguments(args);

        return f;
    }

    /**
     * Cancelling the confirmation dialog drops the delete that was waiting and clears the
     * selection and the action mode.
     */
    @Override
    public void onCancelled() {
        pendingAction = null;
        refreshAdapter();
    }

    // Drops selected ids that are no longer present in the list
    public final void cleanupStaleSelections() {
        // Iterates over a copy rather than the adapter's own set, so removals through
        // removeSelectedId cannot disturb the loop.
        Set<Long> selectedIds = new HashSet<>(adapter.getSelectedIds());
        if (!selectedIds.isEmpty()) {
            for (Long id : selectedIds) {
                long messageId = id;
                if (adapter.findPosition(messageId) == -1) {
                    adapter.removeSelectedId(messageId);
                }
            }
        }
    }

    /**
     * Reports the ids to the callback as read before the move is started, then clears the
     * selection and the action mode.
     */
    @Override
    public void moveMessages(long destinationMailboxId, long[] messageIds) {
        callback.onMessagesRead(CollectionUtils.toLongSet(messageIds));
        WindowSetup.moveMessages(activity, destinationMailboxId, messageIds);
        refreshAdapter();
    }

    /**
     * Applies only to list ids -2 and -3 or a positive id. When pausing, it first marks the list's
     * messages as notified. It then suspends or resumes notifications for the account according to
     * resumed.
     */
    public void updateNotifications(boolean isPaused) {
        long accountId = getMailboxId();
        long listId = getListId();
        if (listId == -2L || listId == -3L || listId > 0L) {
            if (isPaused) {
                NotificationController.markMessageNotified(activity, accountId, listId, 2);
            }
            NotificationController.getInstance(activity).setSuspended(resumed, accountId);
        }
    }

    /**
     * Does nothing if the fragment is not attached. restartLoader discards the old loader and
     * calls onCreateLoader again, so the new page number and search flag take effect.
     */
    public void reloadMessages(boolean reset) {
        if (!isAdded()) {
            return;
        }
        if (reset) {
            pageNumber = 1;
        }

        if (!TextUtils.isEmpty(searchQuery) && searchColumnKey != -1) {
            searchRequested = true;
        }

        getLoaderManager().restartLoader(MESSAGE_LIST_LOADER_ID, null, loaderCallbacks);
    }

    @Override
    public void onSelectionCleared() {
        // The server search runs only when a network is connected. Otherwise the given message is
        // shown as a toast.
        requestServerSearch(false, activity.getResources().getString(R.string.connect_to_internet_for_server_search));
    }

    /**
     * Syncs only when the folder is ready and the mail controller says the list needs it.
     */
    public final void refreshIfNeeded() {
        if (!canSync) {
            return;
        }
        if (!emailManager.needsSync(getListId())) {
            return;
        }
        requestSync(false);
    }

    /**
     * Called from a background thread and hops to the main thread through scrollHandler. It does
     * nothing before onCreateView has created that handler. It reloads when selection is enabled
     * or when the cached mailbox's filterFlags differ from the new scope.
     */
    public final void postReloadIfSearchChanged(final boolean restart, final int newSearchScope) {
        Handler handler = scrollHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Mailbox2 currentMailbox = mailbox;
                    boolean scopeChanged = currentMailbox != null && currentMailbox.filterFlags != newSearchScope;
                    if ((adapter != null && adapter.listener.isSelectionEnabled()) || scopeChanged) {
                        reloadMessages(restart);
                    }
                }
            });
        }
    }

    /**
     * Needs the adapter, which onCreate creates first. For a saved search with a query and a
     * column it rebuilds the list context from the saved ids and offset. searchRequested is set in
     * every case, so the next loader is asked to load. Saved pending deletes become pendingAction
     * again, so a later confirmation still deletes them.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        FileLogger.logDebug("Email", this + " restoreInstanceState");
        adapter.restoreCheckedItems(savedInstanceState);

        listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
        selectedMessageId = savedInstanceState.getLong(STATE_SELECTED_MESSAGE_ID);

        searchResultCount = savedInstanceState.getInt(STATE_SEARCH_RESULT_COUNT, -1);
        long mailboxId = savedInstanceState.getLong(STATE_SEARCH_MAILBOX_ID, -1L);
        long searchMailboxId = savedInstanceState.getLong(STATE_SEARCH_SEARCH_MAILBOX_ID, -1L);
        int searchOffset = savedInstanceState.getInt(STATE_SEARCH_RESULTS_OFFSET, 0);
        searchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY, null);
        searchColumnKey = savedInstanceState.getInt(STATE_SEARCH_COLUMN_KEY, -1);
        serverLoadMoreRequested = savedInstanceState.getBoolean(SERVER_LOAD_MORE_REQUESTED, false);
        pageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER, 1);
        serverSearchNoResult = savedInstanceState.getBoolean(SERVER_SEARCH_NO_RESULT, false);

        if (!TextUtils.isEmpty(searchQuery) && searchColumnKey != -1) {
            boolean serverSupported = savedInstanceState.getBoolean(SERVER_SUPPORTED);
            ItemUpdate updateInfo = new ItemUpdate(mailboxId, searchQuery, searchColumnKey, serverSupported);
            // Takes the account id from the current list context. onCreate has already loaded it
            // through getListContext before calling this.
            listContext = ListContext.create(listContext.accountId, searchMailboxId, updateInfo);
            listContext.searchInfo.offset = searchOffset;

            // The footer is shown only for queries longer than 2 characters that did not already
            // get a no-result answer from the server. For example, "ab" hides it.
            adapter.setShowFooter(searchQuery != null && searchQuery.length() > 2 && !serverSearchNoResult);
            activity.invalidateOptionsMenu();
        }
        searchRequested = true;

        pendingDeleteIds = savedInstanceState.getLongArray(STATE_DELETE_ARRAY);
        if (pendingDeleteIds != null) {
            pendingAction = getDeleteRunnable();
        }
    }

    /**
     * Runs from onStart. The mailbox's search scope is read on a background thread and the result
     * is handed to postReloadIfSearchChanged.
     */
    public void refreshCurrentMailboxSync() {
        final Mailbox2 currentMailbox = mailbox;
        if (currentMailbox != null && adapter != null) {
            BackgroundExecutor.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    int searchScope = Mailbox2.getSearchScope(activity, currentMailbox.id);
                    postReloadIfSearchChanged(true, searchScope);
                }
            });
        }
    }

    // Defers the delete of a swiped message so it can still be undone for a short time
    public final void onSwipeDelete(final long messageId) {
        // Ignored if this message already waits for deletion. Any earlier pending swipe deletes
        // are committed at once, so only one message at a time can be undone. For example, swiping
        // A and then B within 3 seconds deletes A immediately, and B is deleted 3 seconds after
        // its own swipe.
        if (!adapter.hasPendingDelete(messageId) && !adapter.getCheckedIds().contains(messageId)) {
            long[] previousIds = CollectionUtils.toLongArray(adapter.getCheckedIds());
            adapter.getCheckedIds().clear();
            adapter.getPendingActions().clear();
            for (long previousId : previousIds) {
                removeDeletedMessage(previousId);
            }
            Runnable deleteAction = new Runnable() {
                @Override
                public void run() {
                    // When the timer fires, the delete goes ahead only if the fragment is attached
                    // and the id is still among the checked ids. If it was removed from them in
                    // the meantime, nothing is deleted.
                    if (!isAdded()) {
                        return;
                    }
                    if (!adapter.getCheckedIds().contains(messageId)) {
                        return;
                    }
                    // In a conversation, deleting the last remaining row tells the callback the
                    // list is now empty.
                    if (listContext.conversationId != -1L && adapter.getDataCount() == 1) {
                        callback.onListEmpty();
                    }
                    removeDeletedMessage(messageId);
                    adapter.getCheckedIds().remove(messageId);
                    adapter.getPendingActions().remove(Long.valueOf(messageId));
                }
            };
            adapter.scheduleAction(messageId, deleteAction);
            int position = adapter.findPosition(messageId);
            adapter.notifyItemChanged(position);
            CollectionUtils.getMainHandler().postDelayed(deleteAction, 3000L);
        }
    }

    public void collapseFabMenu() {
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Dereferences the adapter, so it must be called after onCreate. A null argument restores the
     * no-op callback and leaves the adapter's folder actions as they were.
     */
    public void setCallback(MessageListCallback callback) {
        if (callback != null) {
            FileLogger.logDebug("Email", "SET CallBack: " + callback.isSwipeEnabled());
            this.callback = callback;
            adapter.setFolderActions(callback);
        } else {
            this.callback = NoOpMessageListCallback.EMPTY;
        }
    }

    public void removeDeletedMessage(long messageId) {
        controller.deleteMessage(messageId);
    }

    /**
     * Ignored outside two-pane mode.
     */
    public void setThreePaneLayout(ThreePaneLayout layout) {
        if (ViewFinder.isTwoPane(activity)) {
            adapter.setThreePaneLayout(layout);
        }
    }

    /**
     * An empty set does nothing. The confirmation dialog appears only when the caller asks for it,
     * the "confirm_on_delete_messages" preference is on (default true), and the list is either not
     * a mailbox list or is a conversation. Otherwise the delete runs at once.
     */
    public void deleteMessages(Set<Long> messageIds, boolean isDialogRequired) {
        if (!messageIds.isEmpty()) {
            boolean confirmOnDelete = MailPreferences.getPreferences(activity)
                    .getBoolean("confirm_on_delete_messages", true);
            pendingDeleteIds = CollectionUtils.toLongArray(messageIds);
            if (isDialogRequired && confirmOnDelete && (!listContext.isMailboxList() || listContext.conversationId != -1L)) {
                String title = getString(R.string.confirm_delete);
                int count = pendingDeleteIds.length;
                Resources resources = getResources();
                ConfirmationDialog.newInstance(title,
                        resources.getQuantityString(PluralIds2.confirm_delete_selection, count, count), this)
                        .showDialog(getFragmentManager(), "messageConfiramtionTag");
                pendingAction = getDeleteRunnable();
            } else {
                getDeleteRunnable().run();
            }
        }
    }

    /**
     * The scroll happens now only while resumed. Otherwise the id is kept for the next load or
     * resume.
     */
    public void setSelectedMessageId(long messageId) {
        selectedMessageId = messageId;
        if (resumed) {
            updateSelectionState(true);
        }
    }

    /**
     * Used by onPause to discard, on a background thread, messages whose swipe delete was still
     * waiting for its timer.
     */
    public void onSelectionsCleared(final long[] messageIds) {
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                controller.discardMessages(messageIds);
            }
        });
    }

    /**
     * Each scroll re-evaluates pull-to-refresh. A downward scroll replaces any queued page check
     * with a fresh one, so a fling queues at most one check at a time.
     */
    public void setupScrollListener() {
        FileLogger.logDebug(TAG, "SwipeRefreshLayout: setSwipeScrollListener");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateSwipeEnabled();
                if (dy > 0) {
                    scrollHandler.removeCallbacksAndMessages(null);
                    scrollHandler.post(scrollCheckRunnable);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Rejects a null or empty array with IllegalArgumentException. The delete runnable checks the
     * length before calling it. The discard runs in the background, and the activity refresh is
     * posted back to the main thread.
     */
    public void deleteMessagesPlain(final long[] messageIds) {
        if (messageIds == null || messageIds.length == 0) {
            throw new IllegalArgumentException();
        }
        BackgroundExecutor.runAsyncParallel(new Runnable() {

            @Override
            public void run() {
                stopRefreshingInternal();
                controller.discardMessages(messageIds);
                postActivityRefresh();
            }
        });
    }

    /**
     * The refresh handler casts the activity to EmailActivity, so pull-to-refresh expects that
     * host.
     */
    public void setOnRefreshListenerInternal() {
        FileLogger.logDebug(TAG, "SwipeRefreshLayout: setOnRefreshListener");
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                FileLogger.logDebug(TAG, "onRefresh");
                ((EmailActivity) activity).requestSync();
            }
        });
    }

    /**
     * Checks only loaded rows. Selected ids with no loaded row are not considered. The result
     * hides the delete item in the action mode.
     */
    public boolean hasSelectedUndeletable() {
        int count = adapter.getDataCount();
        Set<Long> ids = adapter.getSelectedIds();
        for (int i = 0; i < count; i++) {
            MessageEntry c = (MessageEntry) adapter.getItem(i);
            if (ids.contains(c.id) && !c.isDeletable()) {
                return true;
            }
        }
        return false;
    }

    public final void updateFabVisibility() {
        // Search and search-result lists hide every button. A plain list shows compose and the
        // assistant button. A conversation in single pane shows either the menu or the quick reply
        // button, and in two-pane the conversation buttons are left as they are.
        boolean isSearch = getListContext().isSearch();
        int gone = View.GONE;
        if (!isSearch && !getListContext().isSearchResult()) {
            if (listContext.conversationId == -1L) {
                composeButton.setVisibility(View.VISIBLE);
                updateAssistantButton();
            } else if (!ViewFinder.isTwoPane(activity)) {
                // In single pane mode the fab menu or the quick reply button is shown
                fabMenu.setVisibility(replyEnabled ? View.GONE : View.VISIBLE);
                quickReplyButton.setVisibility(replyEnabled ? View.VISIBLE : gone);
            }
        } else {
            composeButton.setVisibility(View.GONE);
            fabMenu.setVisibility(View.GONE);
            assistantButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaverChanged(long accountId, BatterySaverHandlerThread.SaverSnapshot saverSnapshot) {
        updateBatteryBanner();
    }

    /**
     * Like the other hasSelected checks, it scans loaded rows for a selected entry that is not
     * editable. A true result hides the flag and move items.
     */
    public boolean hasSelectedUneditable() {
        int count = adapter.getDataCount();
        Set<Long> ids = adapter.getSelectedIds();
        for (int i = 0; i < count; i++) {
            MessageEntry c = (MessageEntry) adapter.getItem(i);
            if (ids.contains(c.id) && !c.isEditable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Rect and TextPaint are created once and reused on every draw. Both directions are
     * enabled for swiping and for dragging, and onMove refuses every drag.
     */
    public final void setupSwipeHelper() {
        final Rect textRectangle = new Rect();
        final TextPaint textPaint = new TextPaint();
        final Resources resources = activity.getResources();
        textPaint.setColor(resources.getColor(ColorResources.WHITE));
        swipeHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            // Right-swipe permissions by action. The read action needs canMarkRead. The flag
            // action needs canMarkRead, canFlag and a swipeable row. The move action needs
            // canMove, canFlag and a swipeable row. Any other action id is allowed.
            public final boolean canSwipe(MessageListItem itemView) {
                boolean isReadAction = ACTION_READ.equals(adapter.getAction());
                boolean isFlagAction = ACTION_FLAG.equals(adapter.getAction());
                boolean isMoveAction = "action_move".equals(adapter.getAction());
                if ((isReadAction && !canMarkRead)
                        || (isFlagAction && (!canMarkRead || !canFlag || !itemView.isSwipeable()))
                        || (isMoveAction && (!canMove || !canFlag || !itemView.isSwipeable()))) {
                    FileLogger.logInfo(TAG,
                            "Mailbox doesn't support right swipe action " + adapter.getAction() + " so aborting");
                    return false;
                }
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
                // Doubles the helper's default animation time.
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy) * 2L;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                View viewItem = viewHolder.itemView;
                if (viewItem instanceof UnreadBadgeView) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
                if (viewItem instanceof MessageListItem) {
                    MessageListItem messageItemView = (MessageListItem) viewItem;
                    if (messageItemView != null && !adapter.isItemHighlighted(messageItemView)
                            && (!TextUtils.isEmpty(messageItemView.snippet) || messageItemView.folderType == 3)) {
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                    float dY, int actionState, boolean isCurrentlyActive) {
                // Rows whose view type is not 0 return before super.onChildDraw, so they are
                // neither painted nor moved.
                if (viewHolder.getItemViewType() != 0) {
                    return;
                }
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    MessageListItem itemView = (MessageListItem) viewHolder.itemView;

                    Paint p = new Paint();
                    if (dX < 0.0F) {
                        // When delete is not allowed, returning before super leaves the row in
                        // place and draws no background.
                        if (!canDelete || !itemView.isDeletable()) {
                            return;
                        }
                        p.setColor(resources.getColor(ColorResources.DARK_RED));
                        // Draw Rect with varying left side, equal to displacement dX
                        c.drawRect(itemView.getRight() + dX, itemView.getTop(),
                                itemView.getRight(), itemView.getBottom(), p);
                        String text = resources.getString(R.string.delete_action);
                        // The label is 20% of the row height. With a 100 px row and text bounds 14
                        // px high, the size is 20 and the baseline sits at bottom minus ((100 -
                        // 14) >> 1) = bottom - 43. The subtraction binds tighter than the shift.
                        int textSize = (int) (itemView.getHeight() * 0.2);
                        float textSizeF = textSize;
                        textPaint.setTextSize(textSizeF);
                        textPaint.getTextBounds(text, 0, text.length(), textRectangle);
                        // The label starts one text size to the right of the revealed area's left
                        // edge. For example, right 1080 and dX -300 give x = 800 with a 20 px
                        // size.
                        c.drawText(text, 0, text.length(), itemView.getRight() + dX + textSizeF,
                                itemView.getBottom() - (itemView.getHeight() - textRectangle.height() >> 1), textPaint);
                    } else {
                        if (!canSwipe(itemView)) {
                            return;
                        }
                        p.setColor(resources.getColor(ColorResources.DARK_GREEN));
                        // Draw Rect with varying right side, equal to displacement dX
                        c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), p);
                        // The label depends on the row's current state, for example the set or
                        // remove follow-up text for a flagged row.
                        String text = getSwipeActionLabel(adapter.getAction(), !itemView.read, itemView.flagged,
                                resources);
                        int textSize = (int) (itemView.getHeight() * 0.2);
                        float textSizeF = textSize;
                        textPaint.setTextSize(textSizeF);
                        textPaint.getTextBounds(text, 0, text.length(), textRectangle);
                        c.drawText(text, 0, text.length(), textSizeF,
                                itemView.getBottom() - (itemView.getHeight() - textRectangle.height() >> 1), textPaint);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A left swipe on a row that cannot be deleted only rebinds the row so it springs
                // back. Otherwise the row is marked as swipe-deleted, its delayed delete is
                // scheduled, and it leaves the selection.
                if (direction == ItemTouchHelper.LEFT) {
                    View view = viewHolder.itemView;
                    if (view instanceof MessageListItem) {
                        MessageListItem messageItemView = (MessageListItem) view;
                        if (!canDelete || !messageItemView.isDeletable()) {
                            adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                            return;
                        }
                        if (!adapter.isItemHighlighted(messageItemView)) {
                            messageItemView.swipeDeleted = true;
                            onSwipeDelete(messageItemView.messageId);

                            // Remove the item from the selection if it was selected
                            if (adapter.isSelectedItem(messageItemView)) {
                                adapter.removeSelected(messageItemView);
                                invalidateActionMode();
                            }
                        }
                    }
                } else if (direction == ItemTouchHelper.RIGHT) {
                    View view = viewHolder.itemView;
                    if (view instanceof MessageListItem && !adapter.isItemHighlighted((MessageListItem) view)) {
                        MessageListItem messageItemView = (MessageListItem) viewHolder.itemView;
                        if (!canSwipe(messageItemView)) {
                            adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                            return;
                        }
                        if (adapter.isSelectedItem(messageItemView)) {
                            String action = adapter.getAction();
                            // For the read action on list -3, or the flag action on list -4, a
                            // selected row is deselected before the mark is applied.
                            if (ACTION_READ.equals(action) && getListContext().getMailboxId() == -3L
                                    || ACTION_FLAG.equals(action) && getListContext().getMailboxId() == -4L) {
                                adapter.removeSelected(messageItemView);
                            }
                        }
                        adapter.applyMarkAction(messageItemView);
                    }
                }
                // Every swipe ends by rebinding the row, so the swiped view returns to its place
                // and shows the new state.
                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                // A row must be dragged 65% of its width before the swipe counts.
                return 0.65F;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses every reorder, so dragging never moves rows.
                return false;
            }
        });
        swipeHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * True when any selected, loaded entry reports isSelected() false. It uses the same test as
     * toggleFlagged, so it chooses between the add-flag and remove-flag items.
     */
    public boolean hasSelectedUnflagged() {
        int count = adapter.getDataCount();
        Set<Long> ids = adapter.getSelectedIds();
        for (int i = 0; i < count; i++) {
            AbstractEntry c = adapter.getItem(i);
            if (ids.contains(c.id) && !c.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both handlers do nothing until a mailbox is cached. Clearing the filter runs on a background
     * thread.
     */
    public final void setupFilterViews(View parentView) {
        filterInfo = ViewFinder.find(parentView, ViewIds.filter_info);
        filterInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mailbox != null) {
                    Intent intent = new Intent(activity, FilterActivity.class);
                    intent.putExtra("EXTRA_MAILBOX_ID", mailbox.id);
                    activity.startActivity(intent);
                }
            }
        });
        clearFilterButton = (TextView) ViewFinder.find(parentView, ViewIds.clear_filter);
        clearFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mailbox != null) {
                    BackgroundExecutor.runAsyncParallel(new Runnable() {
                        @Override
                        public void run() {
                            MailboxUtilities.clearFilter(activity, mailbox.id);
                        }
                    });
                }
            }
        });
    }

    /**
     * True when any selected, loaded entry reports isExpanded() false. It uses the same test as
     * toggleRead and chooses between the mark read and mark unread items.
     */
    public boolean hasSelectedUnread() {
        int count = adapter.getDataCount();
        Set<Long> ids = adapter.getSelectedIds();
        for (int i = 0; i < count; i++) {
            AbstractEntry c = adapter.getItem(i);
            if (ids.contains(c.id) && !c.isExpanded()) {
                return true;
            }
        }
        return false;
    }

    public void finishActionMode() {
        if (isActionModeActive()) {
            // Reset the flag to avoid adapter refresh
            selectionCallback.refreshOnDestroy = false;
            // onDestroyActionMode also sets actionMode to null, so isActionModeActive is false
            // once this returns.
            actionMode.finish();
        }
    }

    public void openMoveDialog(Set<Long> messageIds) {
        // A null or empty set only logs a warning. The dialog gets the ids as an array and this
        // fragment as its listener, which receives moveMessages.
        if (messageIds != null && messageIds.size() > 0) {
            MoveMailFragment.newInstance(CollectionUtils.toLongArray(messageIds), -1L, this)
                    .show(getFragmentManager(), "moveDialog");
        } else {
            FileLogger.logWarning(TAG, "Attempted to open move dialog with no messages specified");
        }
    }

    /**
     * Returns listContext.accountId after making sure the context is loaded.
     */
    public long getMailboxId() {
        loadListContext();
        return listContext.accountId;
    }

    /**
     * Also dims the list with the shadow overlay and hides the empty text while searching.
     */
    public void showSearchProgress() {
        if (searchProgressBar.getVisibility() == View.GONE) {
            searchProgressBar.setVisibility(View.VISIBLE);
        }
        showShadowBackground();
        if (noMessageText.getVisibility() == View.VISIBLE) {
            noMessageText.setVisibility(View.GONE);
        }
    }

    public Runnable getDeleteRunnable() {
        // The runnable reads pendingDeleteIds when it runs, not when it is created, and then
        // resets the field to null. In a conversation, deleting as many ids as there are loaded
        // rows reports the list as empty.
        return new Runnable() {

            @Override
            public void run() {
                if (pendingDeleteIds != null && pendingDeleteIds.length > 0) {
                    deleteMessagesPlain(pendingDeleteIds);
                    if (listContext.conversationId != -1L && pendingDeleteIds.length == adapter.getDataCount()) {
                        callback.onListEmpty();
                    }
                }
                pendingDeleteIds = null;
            }
        };
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu show or hide the send item.
     */
    public final void setShowSendOption(boolean show) {
        if (show != showSendOption) {
            showSendOption = show;
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * A list opened on its own (the results of a search started outside the app), which up
     * leaves rather than going back within the app.
     */
    public boolean isStandalone() {
        return getListContext().isSearchResult();
    }

    public ListContext getListContext() {
        loadListContext();
        return listContext;
    }

    public final void showShadowBackground() {
        // The overlay is made visible and clickable, so taps outside the menu reach onClick, which
        // collapses it.
        shadowBackground.setAlpha(0.7F);
        shadowBackground.setClickable(true);
        shadowBackground.setOnClickListener(this);
    }

    public Mailbox2 getMailbox() {
        return mailbox;
    }

    /**
     * Returns the list context's mailbox id. Special lists use negative ids, which
     * updateNotifications and the swipe code check.
     */
    public long getListId() {
        loadListContext();
        return listContext.getMailboxId();
    }

    public void toggleFlagged(Set<Long> messageIds) {
        applyToSelected(messageIds, new MessageToggle() {

            @Override
            public boolean matches(AbstractEntry c) {
                return c.isSelected();
            }

            @Override
            public void apply(long messageId, boolean newValue) {
                controller.setMessageFavorite(messageId, newValue);
            }
        });
    }

    public final String getSearchColumnLabel(int column) {
        // Column 1 gives the "to" label, 2 subject, 3 all, and 4 all with body. Any other value,
        // including 0, gives the "from" label.
        if (column != 1) {
            if (column != 2) {
                if (column != 3) {
                    if (column != 4) {
                        return activity.getString(R.string.search_view_column_from);
                    }
                    return activity.getString(R.string.search_view_column_all_with_body);
                }
                return activity.getString(R.string.search_view_column_all);
            }
            return activity.getString(R.string.search_view_column_subject);
        }
        return activity.getString(R.string.search_view_column_to);
    }

    // Sets the toggled value on all given messages unless all of them already match
    public void applyToSelected(Set<Long> messageIds, final MessageToggle toggle) {
        // Records the current value of every selected, loaded row. The new value is the opposite
        // of "all match". For example, with three rows selected and two of them read, the target
        // is read and only the unread one is changed. If all three are read, all three become
        // unread.
        final HashMap<Long, Boolean> changes = new HashMap<>();
        int count = adapter.getDataCount();
        boolean allMatched = true;
        for (int i = 0; i < count; i++) {
            AbstractEntry c = adapter.getItem(i);
            if (messageIds.contains(c.id)) {
                boolean matched = toggle.matches(c);
                changes.put(c.id, matched);
                allMatched = allMatched && matched;
            }
        }
        if (!changes.isEmpty()) {
            final boolean targetValue = !allMatched;
            BackgroundExecutor.runAsyncParallel(new Runnable() {

                @Override
                public void run() {
                    // Only rows whose value differs from the target are written. The fragments are
                    // then refreshed on the main thread.
                    for (Long messageId : changes.keySet()) {
                        long id = messageId;
                        boolean currentValue = changes.get(messageId);
                        if (currentValue != targetValue) {
                            toggle.apply(id, targetValue);
                        }
                    }
                    updateNotificationsUi();
                }
            });
        }
    }

    public final int getSelectedCount() {
        return adapter.getSelectedIds().size();
    }

    public void toggleRead(Set<Long> messageIds) {
        applyToSelected(messageIds, new MessageToggle() {

            @Override
            public boolean matches(AbstractEntry c) {
                return c.isExpanded();
            }

            @Override
            public void apply(long messageId, boolean newValue) {
                controller.setMessageRead(messageId, newValue);
            }
        });
    }

    public final String getSwipeActionLabel(String actionId, boolean isUnread, boolean isFlagged, Resources resources) {
        if (actionId.equals(ACTION_READ)) {
            if (isUnread) {
                return resources.getString(R.string.unread_action);
            }
            return resources.getString(R.string.read_action);
        }
        if (actionId.equals(ACTION_FLAG)) {
            if (isFlagged) {
                return resources.getString(R.string.remove_follow_up_action);
            }
            return resources.getString(R.string.set_follow_up_action);
        }
        if (actionId.equals("action_move")) {
            return resources.getString(R.string.move_action);
        }
        // An unknown action id yields an empty label.
        return "";
    }

    public final void updateBatteryBanner() {
        // A null account hides the restrictions banner.
        EmailAccount currentAccount = account;
        if (currentAccount != null) {
            showBatteryBanner(BatterySaverHandlerThread.getState(currentAccount.id));
        } else {
            showBatteryBanner(null);
        }
    }

    public boolean hasItems() {
        return itemCount > 0;
    }

    public final void showBatteryBanner(BatterySaverHandlerThread.SaverSnapshot snapshot) {
        // Blocked logon hours take precedence over battery saver. The battery banner appears only
        // off peak when the saver info asks for a notification. Any other state, including a null
        // snapshot, hides the banner.
        if (snapshot != null && snapshot.logonState == BatterySaverHandlerThread.LogonState.RESTRICTED) {
            syncRestrictionsInfo.setVisibility(View.VISIBLE);
            restrictionsSeparator.setVisibility(View.VISIBLE);
            syncRestrictionsImage.setImageResource(DrawableResources.ic_logon_hours);
            syncRestrictionsText.setText(R.string.logon_hours_sync_blocked);
        } else {
            if (snapshot != null && snapshot.saverState == BatterySaverHandlerThread.SaverState.OFF_PEAK) {
                BatterySaverInfo info = snapshot.saverInfo;
                if (info != null && info.mShowNotification) {
                    syncRestrictionsInfo.setVisibility(View.VISIBLE);
                    restrictionsSeparator.setVisibility(View.VISIBLE);
                    syncRestrictionsImage.setImageResource(DrawableResources.ic_battery);
                    syncRestrictionsText.setText(R.string.battery_saver_enabled);
                    return;
                }
            }
            syncRestrictionsInfo.setVisibility(View.GONE);
            restrictionsSeparator.setVisibility(View.GONE);
        }
    }

    public void hideSearchProgress() {
        if (searchProgressBar.getVisibility() == View.VISIBLE) {
            searchProgressBar.setVisibility(View.GONE);
        }
        hideShadowBackground();
        // Shows the empty text only when no rows are loaded.
        if (adapter.getDataCount() == 0) {
            noMessageText.setVisibility(View.VISIBLE);
        } else {
            noMessageText.setVisibility(View.GONE);
        }
    }

    public final void refreshFilterInfo() {
        Mailbox2 currentMailbox = mailbox;
        // A non-zero filterFlags shows the filter strip. In single pane the activity's UI is
        // refreshed as well.
        if (currentMailbox != null && currentMailbox.filterFlags != 0) {
            filterInfo.setVisibility(View.VISIBLE);
            if (activity instanceof EmailActivity && isSelectionEnabled()) {
                ((EmailActivity) activity).refreshUi();
            }
        } else {
            filterInfo.setVisibility(View.GONE);
        }
    }

    public final void hideShadowBackground() {
        // Only the alpha and clickability change. The click listener stays set.
        shadowBackground.setAlpha(0.0F);
        shadowBackground.setClickable(false);
    }

    /**
     * Only search lists are affected. Progress shows when the caller says a sync started or the
     * mail controller reports a sync for the list. onCreateView passes true, so a search list
     * opens with the spinner on.
     */
    public final void setSearchMode(boolean startedSync) {
        if (getListContext().isSearch()) {
            boolean searching;
            if (!startedSync && !emailManager.isSyncing(getListId())) {
                searching = false;
            } else {
                searching = true;
            }
            adapter.setLoadingMore(searching);
            if (searching) {
                showSearchProgress();
            } else {
                hideSearchProgress();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the adapter if one exists, then stops the pull-to-refresh spinner.
     */
    public void onRefreshComplete() {
        if (this.adapter != null) {
            this.adapter.release();
        }
        swipeRefresh.setRefreshing(false);
    }

    public final void updateActionPermissions() {
        long listId = getListId();
        boolean showSend;
        // The send option is only offered for a non-empty outbox
        if (listId == -6L || (mailbox != null && mailbox.type == 4)) {
            showSend = adapter != null && adapter.getDataCount() > 0;
        } else {
            showSend = false;
        }

        setShowSendOption(showSend);
        // With no mailbox cached every action is allowed. The menu is invalidated, so the options
        // items follow the new flags.
        canMove = mailbox == null || mailbox.allowsMove();
        canMarkRead = mailbox == null || mailbox.allowsMarkRead();
        canFlag = mailbox == null || mailbox.allowsFlag();
        canDelete = mailbox == null || mailbox.allowsDelete();

        activity.invalidateOptionsMenu();
    }

    public final void updateSelectionState(boolean isOffScreenMessage) {
        adapter.scrollToItem(selectedMessageId, isOffScreenMessage, recyclerView);
    }

    /**
     * A negative count is shown as 0. The first count seen after the auto-refresh phase becomes
     * searchResultCount. Counts under 100 are formatted, so 42 shows as a number, while 150 shows
     * the "more than 100" text.
     */
    public final void updateSearchHeader(int resultCount, int searchColumn) {
        if (!getListContext().isSearch()) {
            ViewFinder.setVisibility(searchHeader, View.GONE);
            return;
        }
        String headerText = activity.getString(R.string.search_header_text_fmt);
        String text = searchColumn != -1
                ? String.format(activity.getString(R.string.search_header_with_search_filter), getSearchColumnLabel(searchColumn))
                : headerText;
        searchHeader.setVisibility(View.VISIBLE);
        searchHeaderText.setText(text);
        if (resultCount < 0) {
            resultCount = 0;
        }
        if (searchResultCount == -1 && !autoRefresh) {
            searchResultCount = resultCount;
        }
        if (resultCount < 100) {
            searchCount.setText(ViewFinder.formatCount(activity, resultCount, false));
        } else {
            searchCount.setText(activity.getString(R.string.more_than_100));
        }
    }

    public final void scrollToSelected() {
        // Needs the view and a selected id. The layout manager puts the selected message's
        // position at the top with no offset.
        if (!isViewCreated()) {
            return;
        }
        long messageId = selectedMessageId;
        if (messageId == -1L) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(adapter.findPosition(messageId), 0);
    }

    /**
     * A result of 0 means no server results: the footer and progress are hidden and the flag is
     * set. A negative result shows an error and hides the footer only for column 4. A positive
     * result changes nothing here.
     */
    public void handleServerSearchResult(int result) {
        if (result == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.email_no_search_results_on_server),
                    Toast.LENGTH_SHORT).show();
            adapter.setShowFooter(false);
            hideSearchProgress();
            serverSearchNoResult = true;
        } else if (result < 0) {
            if (searchColumnKey == 4) {
                adapter.setShowFooter(false);
            }
            Toast.makeText(activity, activity.getResources().getString(R.string.error_message_on_email_server_search),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Starts, refreshes or finishes the action mode depending on the selection
    public void updateActionMode() {
        // A selection on a created view starts or refreshes the action mode. An empty selection, a
        // deferred load or a destroyed view finishes it.
        if (getSelectedCount() != 0 && !loadDeferred && isViewCreated()) {
            if (isActionModeActive()) {
                invalidateActionMode();
            } else {
                selectionCallback = new SelectionActionCallback();
                actionModeHost.startActionMode(selectionCallback);
            }
            return;
        }
        finishActionMode();
    }

    @Override
    public void onItemSelected(MessageListItem itemView, boolean selected, int position) {
        updateActionMode();
    }

    public boolean isCombinedView() {
        // Compares the account id with the same fixed value that isMailboxSelected uses for the
        // combined account.
        return getMailboxId() == 1152921504606846976L;
    }

    /**
     * Dereferences actionMode, so callers must know an action mode is showing.
     */
    public final void invalidateActionMode() {
        actionMode.invalidate();
    }

    /**
     * True as soon as any network reports itself connected. It is logged by type name.
     */
    public boolean hasNetworkConnection() {
        NetworkInfo[] info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                NetworkInfo ni = info[i];
                if (ni.isConnected()) {
                    FileLogger.logInfo("Email", "Found active network " + ni.getTypeName());
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean isFabMenuExpanded() {
        return fabMenu.isExpanded();
    }

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * For the combined account the list must be -2. With no items yet, the id is looked up for the
     * account's mailbox of type 0. Otherwise the cached mailbox's type is checked.
     */
    public boolean isMailboxSelected() {
        ListContext listContext = getListContext();
        long mailboxId = listContext.accountId;
        if (mailboxId == 1152921504606846976L) {
            return listContext.getMailboxId() == -2L;
        }
        if (!hasItems()) {
            long mailboxListId = Mailbox2.findMailboxIdOfType(activity, mailboxId, 0);
            return listContext.getMailboxId() == mailboxListId;
        }
        return mailbox != null && mailbox.type == 0;
    }

    public boolean isSyncEnabled() {
        return canSync;
    }

    public final boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Also records the notice as dismissed, so onResume hides it from then on.
     */
    public final void openExactAlarmSettings(View view) {
        ExactAlarmDialogHelper.show(((BaseActivity2) activity).getSupportFragmentManager());
        MailPreferences.getInstance(activity).setExactAlarmNoticeDismissed(true);
    }

    /**
     * A page number of -1 stops scroll paging while the server search runs. Offline, only the
     * given message is shown.
     */
    public final void requestServerSearch(boolean reset, String offlineMessage) {
        if (hasNetworkConnection()) {
            serverLoadMoreRequested = true;
            pageNumber = -1;
            startServerSearch(reset);
        } else {
            Toast.makeText(activity, offlineMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posted to the main thread because it is called from the background delete runnable.
     */
    public void postActivityRefresh() {
        CollectionUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (activity instanceof EmailActivity) {
                    ((EmailActivity) activity).refreshFragments();
                }
            }
        });
    }

    /**
     * Runs in this order: register the controller callback, restore saved state, show the spinner,
     * then start the loader.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
        controller.addResultCallback(contentObserver);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        progressCircular.setVisibility(View.VISIBLE);
        startLoadingState();
        ViewFinder.register(this);
    }

    /**
     * The host activity must implement ActionModeHost, because updateActionMode starts the action
     * mode through it. Any other host fails with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onAttach");
        }
        super.onAttach(activity);
        try {
            actionModeHost = (ActionModeHost) activity;
            return;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement onActionModeStart");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.fab_message_compose) {
            MessageCompose.openInAppCompose(activity, listContext.accountId);
        } else if (v.getId() == ViewIds.fab_reply_all) {
            // Reply, reply-all and forward act on listContext.messageId, the first row recorded by
            // onLoadFinished.
            MessageCompose.replyToMessage(activity, listContext.messageId, true);
            fabMenu.collapse();
        } else if (v.getId() == ViewIds.fab_reply) {
            MessageCompose.replyToMessage(activity, listContext.messageId, false);
            fabMenu.collapse();
        } else if (v.getId() == ViewIds.fab_quick_reply) {
            MessageCompose.replyToMessage(activity, listContext.messageId, false);
            fabMenu.collapse();
        } else if (v.getId() == ViewIds.fab_forward) {
            MessageCompose.forwardMessage(activity, listContext.messageId);
            fabMenu.collapse();
        } else if (v.getId() == ViewIds.shadow_background) {
            fabMenu.collapse();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFabVisibility();
    }

    /**
     * The activity and controllers must be in place before the adapter is built. The adapter gets
     * the callback current at this point and the list's mailbox id. The footer is shown unless the
     * search supports the server option.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);

        activity = getActivity();

        pageNumber = 1;

        setHasOptionsMenu(true);

        controller = Controller.getInstance(activity);
        contentObserver = new MainThreadListener<>(new Handler(), new ControllerListener());
        emailManager = MailController.getInstance(activity);

        boolean showServerOption = getListContext().isSearch() && getListContext().getSearchInfo().serverSupported;

        adapter = new MessageListAdapter(activity, this, getListContext().isSearch(), callback, showServerOption ? 1 : 0,
                getListContext().getMailboxId());

        if (!showServerOption) {
            adapter.setShowFooter(true);
        }

        // Restore the state, if we have it
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.logDebug("Email", this + " onCreateView");

        // Inflated without a parent, so the layout's own root parameters are used.
        View view = inflater.inflate(R.layout.message_list_fragment, null);
        viewCreated = true;

        syncRestrictionsInfo = (LinearLayout) ViewFinder.find(view, ViewIds.sync_restrictions_info);
        restrictionsSeparator = ViewFinder.find(view, ViewIds.restrictions_notifications_separator);
        syncRestrictionsImage = (ImageView) ViewFinder.find(view, ViewIds.sync_restrictions_info_image);
        syncRestrictionsText = (TextView) ViewFinder.find(view, ViewIds.sync_restrictions_info_text);
        syncRestrictionsInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent accountSettingsIntent = AccountSettings.createIntent(activity);
                // The banner is visible only when updateBatteryBanner had a non-null account,
                // which this handler then reads.
                if (account.isLogonRestricted()) {
                    LogonHoursDialogFragment.showLogonHours(activity, ((BaseActivity2) activity).getSupportFragmentManager(), account);
                } else {
                    accountSettingsIntent.putExtra("KEY_SHOW_BATTERY_SAVER", true);
                    accountSettingsIntent.putExtra("KEY_ACCOUNT_ID", account.id);
                    activity.startActivity(accountSettingsIntent);
                }
            }
        });
        // Removed again in onDestroyView, so battery saver changes reach this fragment only while
        // its view exists.
        BatterySaverHandlerThread.addListener(this);

        batteryOptimizationNotice = (LinearLayout) ViewFinder.find(view, ViewIds.battery_optimization_notice);
        optimizationSeparator = ViewFinder.find(view, ViewIds.optimization_notifications_separator);
        batteryOptimizationNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryOptimizationDialog.show(((BaseActivity2) activity).getSupportFragmentManager());
                MailPreferences.getInstance(activity).setBatteryNoticeDismissed(true);
            }
        });

        notificationNotice = (LinearLayout) ViewFinder.find(view, ViewIds.notification_notice);
        notificationSeparator = ViewFinder.find(view, ViewIds.notification_separator);
        notificationNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionUtils.openNotificationSettings(activity);
                MailPreferences.getInstance(activity).setNotificationNoticeDismissed(true);
            }
        });

        exactAlarmsNotice = (LinearLayout) ViewFinder.find(view, ViewIds.exact_alarms_notice);
        exactAlarmsSeparator = ViewFinder.find(view, ViewIds.exact_alarms_separator);
        exactAlarmsNotice.setOnClickListener(this::openExactAlarmSettings);

        setupFilterViews(view);

        searchHeader = (ViewGroup) ViewFinder.find(view, ViewIds.search_header);
        searchHeaderText = (TextView) ViewFinder.find(view, ViewIds.search_header_text);
        searchCount = (TextView) ViewFinder.find(view, ViewIds.search_count);

        assistantButton = (FloatingActionButton) ViewFinder.find(view, ViewIds.fab_assistant);
        composeButton = (FloatingActionButton) ViewFinder.find(view, ViewIds.fab_message_compose);
        replyButton = (FloatingActionButton) ViewFinder.find(view, ViewIds.fab_reply);
        replyAllButton = (FloatingActionButton) ViewFinder.find(view, ViewIds.fab_reply_all);
        forwardButton = (FloatingActionButton) ViewFinder.find(view, ViewIds.fab_forward);
        fabMenu = (FloatingActionsMenu) ViewFinder.find(view, ViewIds.multiple_mail_fab_actions);
        quickReplyButton = (FloatingActionButton) ViewFinder.find(view, ViewIds.fab_quick_reply);
        shadowBackground = ViewFinder.find(view, ViewIds.shadow_background);

        assistantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssistantResponses.launchAssistant(getActivity());
            }
        });

        composeButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        replyAllButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        quickReplyButton.setOnClickListener(this);

        // The shadow background blocks touches on the list while the FAB menu is expanded
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                hideShadowBackground();
            }

            @Override
            public void onMenuExpanded() {
                showShadowBackground();
            }
        });

        recyclerView = (RecyclerView) ViewFinder.find(view, ViewIds.message_list_recycler_view);
        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Attaches to recyclerView, so it must follow the adapter setup above.
        setupSwipeHelper();

        progressCircular = (ProgressBar) ViewFinder.find(view, ViewIds.progress_circular);
        searchProgressBar = (ProgressBar) ViewFinder.find(view, ViewIds.search_progress_bar);
        noMessageText = (TextView) ViewFinder.find(view, ViewIds.no_message_text);

        scrollHandler = new Handler(Looper.getMainLooper());

        // Loads the next page when the visible range reaches the end. For example, 8 visible rows
        // starting at 92 out of 100 total triggers it. hasMorePages stays false until a full page
        // arrives. Going past page 10 sets pageNumber to -1, and the reload still runs with that
        // value.
        scrollCheckRunnable = new Runnable() {
            @Override
            public void run() {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (hasMorePages && pageNumber != -1) {
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        hasMorePages = false;
                        pageNumber = pageNumber + 1;
                        if (pageNumber > 10) {
                            pageNumber = -1;
                        }

                        adapter.setLoadingMore(true);
                        adapter.notifyItemChanged(layoutManager.findLastVisibleItemPosition());
                        // Load the next page
                        if (isAdded()) {
                            reloadMessages(false);
                        }
                    }
                }
            }
        };

        swipeRefresh = (SwipeRefreshLayout) ViewFinder.find(view, ViewIds.swipe_to_refresh_container);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Stays disabled until updateSwipeEnabled finds the list at its top.
        swipeRefresh.setEnabled(false);

        setupScrollListener();
        setOnRefreshListenerInternal();
        setSearchMode(true);

        return view;
    }

    @Override
    public void onDestroy() {
        // Done before the try block, so the callback is removed even if the teardown below throws.
        controller.removeResultCallback(contentObserver);
        try {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug(TAG, this + " onDestroy");
            }
            // An IllegalStateException from the adapter reset or from super.onDestroy is logged
            // with a description of the fragment and not rethrown.
            adapter.reset();
            super.onDestroy();
        } catch (IllegalStateException ilse) {
            String tag = TAG;
            FileLogger.logError(tag, ilse, "Swalling IllegalStateException due to known bug for  fragment: " + this);
            FileLogger.logError(tag, CollectionUtils.describe(this));
        }
    }

    @Override
    public void onDestroyView() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onDestroyView");
        }
        // Cleared first so that updateActionMode below finishes any open action mode.
        viewCreated = false;
        ViewFinder.unregister(this);
        updateActionMode();
        listOffset = 0;
        BatterySaverHandlerThread.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onDetach");
        }
        super.onDetach();
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            if (dragEvent.getResult()) {
                refreshAdapter();
            }
            callback.onDragEnded();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.send) {
            // Sends either all pending messages or the current mailbox's account's, depending on
            // the list.
            sendPendingMessages();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onPause");
        }
        // Swipe deletes still waiting for their timer are committed on pause, and the checked and
        // pending sets are cleared, so the delayed runnables then do nothing.
        if (this.adapter != null && !this.adapter.getCheckedIds().isEmpty()) {
            onSelectionsCleared(CollectionUtils.toLongArray(this.adapter.getCheckedIds()));
            this.adapter.getCheckedIds().clear();
            this.adapter.getPendingActions().clear();
        }

        resumed = false;
        // Runs after resumed is cleared, so notifications are marked notified and then resumed for
        // the account.
        updateNotifications(true);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem sendItem = menu.findItem(ViewIds.send);
        if (sendItem != null) {
            sendItem.setVisible(showSendOption);
        }
    }

    @Override
    public void onResume() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onResume");
        }
        // Preferences are read again on each resume. A change in the sender-image setting reloads
        // the list. The battery, notification and exact-alarm notices stay hidden once dismissed
        // or when the device does not support them.
        super.onResume();
        updateNotifications(false);
        emailManager.addListener(syncListener);
        resumed = true;
        updateBatteryBanner();
        this.adapter.loadAction();
        replyEnabled = MailPreferences.getPreferences(activity).getBoolean(PREF_REPLY, false);
        updateFabVisibility();

        if (activity instanceof EmailActivity) {
            ((EmailActivity) activity).showBannerForAccount(account);
        }

        boolean showSenderImages = MailPreferences.getInstance(activity).isSenderImageEnabled();
        if (adapter != null && adapter.isShowingSenderImages() != showSenderImages) {
            this.adapter.setShowSenderImages(showSenderImages);
            reloadMessages(false);
        }

        int batteryVisibility = MailPreferences.getInstance(activity)
                .isBatteryNoticeDismissed() || !CollectionUtils.isBatteryOptimizationSupported(activity)
                ? View.GONE : View.VISIBLE;
        batteryOptimizationNotice.setVisibility(batteryVisibility);
        optimizationSeparator.setVisibility(batteryVisibility);

        // The notification notice is considered only when the feature flag is on.
        if (FeatureFlags.ANDROID_13_UPGRADE_ENABLED) {
            int notificationVisibility =
                    MailPreferences.getInstance(activity).isNotificationNoticeDismissed()
                            || !CollectionUtils.isNotificationSupported()
                            ? View.GONE
                            : View.VISIBLE;
            notificationNotice.setVisibility(notificationVisibility);
            notificationSeparator.setVisibility(notificationVisibility);
        } else {
            notificationNotice.setVisibility(View.GONE);
            notificationSeparator.setVisibility(View.GONE);
        }

        int exactAlarmVisibility =
                MailPreferences.getInstance(activity).isExactAlarmNoticeDismissed()
                        || !CollectionUtils.isExactAlarmSupported(activity)
                        ? View.GONE
                        : View.VISIBLE;
        exactAlarmsNotice.setVisibility(exactAlarmVisibility);
        exactAlarmsSeparator.setVisibility(exactAlarmVisibility);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
        // The checked items are saved through the adapter. The first completely visible row is
        // saved as the selection, falling back to selectedMessageId when there is no such row or
        // its position is past the loaded rows.
        adapter.saveCheckedItems(outState);
        long currentSelectedItemId;
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible != RecyclerView.NO_POSITION && firstVisible < adapter.getDataCount()) {
                currentSelectedItemId = adapter.getItemId(firstVisible);
            } else {
                currentSelectedItemId = selectedMessageId;
            }
        } else {
            currentSelectedItemId = selectedMessageId;
        }
        outState.putLong(STATE_SELECTED_MESSAGE_ID, currentSelectedItemId);
        outState.putInt(STATE_PAGE_NUMBER, pageNumber);
        // Search parameters are saved only for search lists, matching what restoreInstanceState
        // rebuilds.
        if (listContext.isSearch()) {
            outState.putLong(STATE_SEARCH_SEARCH_MAILBOX_ID, listContext.mailboxId);
            outState.putInt(STATE_SEARCH_RESULT_COUNT, searchResultCount);
            outState.putString(STATE_SEARCH_QUERY, listContext.searchInfo.query);
            outState.putLong(STATE_SEARCH_MAILBOX_ID, listContext.searchInfo.mailboxId);
            outState.putInt(STATE_SEARCH_RESULTS_OFFSET, listContext.searchInfo.offset);
            outState.putInt(STATE_SEARCH_COLUMN_KEY, listContext.searchInfo.columnKey);
            outState.putBoolean(SERVER_LOAD_MORE_REQUESTED, serverLoadMoreRequested);
            outState.putBoolean(SERVER_SUPPORTED, listContext.searchInfo.serverSupported);
            outState.putBoolean(SERVER_SEARCH_NO_RESULT, serverSearchNoResult);
        }
        if (pendingDeleteIds != null && pendingDeleteIds.length > 0) {
            outState.putLongArray(STATE_DELETE_ARRAY, pendingDeleteIds);
        }
    }

    @Override
    public void onStart() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onStart");
        }
        super.onStart();
        // Re-checks the mailbox's search scope each time the fragment becomes visible.
        refreshCurrentMailboxSync();
    }

    @Override
    public void onStop() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onStop");
        }
        // Outstanding mailbox checks are cancelled and sync events stop until onResume.
        loaderExecutor.cancelAll();
        emailManager.removeListener(syncListener);
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Records the x position of each touch-down for the drag shadow. Returning false leaves
        // the touch to the view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            TouchShadowBuilder.setTouchOffset((int) ev.getX());
        }
        return false;
    }

    public void stopRefreshingInternal() {}

    @Override
    public void onConfirmed() {
        // Runs the stored action once and clears it, then clears the selection and ends the action
        // mode.
        Runnable action = this.pendingAction;
        if (action != null) {
            action.run();
            this.pendingAction = null;
            refreshAdapter();
        }
    }

    public void refreshAdapter() {
        // Clears the selection before ending the action mode. onDestroyActionMode calls back into
        // this, and by then actionMode is already null.
        adapter.clearSelection();
        if (isActionModeActive()) {
            finishActionMode();
        }
    }

    public final void startServerSearch(boolean reset) {
        // Only when the folder can sync. The progress is shown before the search is passed to the
        // mail controller with the current search info.
        if (canSync) {
            showSearchProgress();
            emailManager.searchOnServer(getMailboxId(), getListId(), reset, listContext.getSearchInfo());
        }
    }

    public final void checkMailboxDetails(long mailboxId, long messageId) {
        // If the cached mailbox is the one asked about, the callback is answered at once.
        // Otherwise a background task looks the mailbox type up first.
        Mailbox2 currentMailbox = mailbox;
        if (currentMailbox != null && currentMailbox.id == mailboxId) {
            callback.onMailboxChecked(messageId, mailboxId, getListId(), mapSearchScope(mailbox.type));
            return;
        }
        new MailboxCheckTask(mailboxId, messageId).execute(new Void[0]);
    }

    public void requestSync(boolean isDeltaSync) {
        if (canSync) {
            emailManager.requestSync(getListId(), getMailboxId(), isDeltaSync);
        }
    }

    @Override
    public boolean isSelectionEnabled() {
        // True only for an EmailActivity host in single-pane mode.
        if (activity instanceof EmailActivity) {
            return ((EmailActivity) activity).isSinglePane();
        }
        return false;
    }

    public void scrollToTop() {
        RecyclerView recyclerView = (RecyclerView) ViewFinder.find(activity, ViewIds.message_list_recycler_view);
        // Uses the first child's adapter position: under 500 rows away it animates, otherwise it
        // jumps straight to the top.
        if (recyclerView.getChildPosition(recyclerView.getChildAt(0)) < 500) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    // Returns false if the search query and column are unchanged
    public boolean applyListContext(ListContext newListContext) {
        // Returns false for the same query, ignoring case, on the same column, so "Invoice" after
        // "invoice" does nothing. Otherwise all search state is reset. A body search (column 4)
        // with 1 or 2 characters shows a toast and stops. With 3 or more it goes to the server.
        // Any other search restarts the loader.
        String currentQuery = searchQuery;
        if (currentQuery != null && currentQuery.equalsIgnoreCase(newListContext.searchInfo.query)
                && searchColumnKey == newListContext.searchInfo.columnKey) {
            return false;
        }
        ItemUpdate info = newListContext.searchInfo;
        newListContext.updateSearch(info.mailboxId, info.query, info.columnKey, info.serverSupported);
        this.listContext = newListContext;
        ItemUpdate searchInfo = newListContext.searchInfo;
        searchQuery = searchInfo.query;
        searchColumnKey = searchInfo.columnKey;
        loadRequired = true;
        searchResultCount = -1;
        searchInfo.offset = 0;
        serverLoadMoreRequested = false;
        selectedMessageId = -1L;
        serverSearchNoResult = false;
        this.adapter.scrollToItem(-1L, false, null);
        adapter.setShowFooter(searchQuery != null && searchQuery.length() > 2);
        pageNumber = 1;
        Resources resources = activity.getResources();
        if (searchColumnKey == 4 && searchQuery != null && searchQuery.length() > 0) {
            if (searchQuery.length() < 3) {
                String message = resources.getString(R.string.min_query_length_for_all_search,
                        resources.getString(R.string.search_view_column_all_with_body));
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                hideSearchProgress();
                return true;
            }
            requestServerSearch(true, resources.getString(R.string.connect_to_internet_for_all_search,
                    resources.getString(R.string.search_view_column_all_with_body)));
        } else {
            getLoaderManager().restartLoader(MESSAGE_LIST_LOADER_ID, null, loaderCallbacks);
        }
        showSearchProgress();
        return true;
    }

    public void sendPendingMessages() {
        MailController manager = MailController.getInstance(activity);
        // List -6 sends every pending message. Otherwise the cached mailbox's account is used, and
        // nothing is sent before a mailbox is cached.
        if (getListId() == -6L) {
            manager.sendAllPending();
        } else {
            Mailbox2 currentMailbox = mailbox;
            if (currentMailbox != null) {
                manager.sendPending(currentMailbox.accountKey);
            }
        }
    }

    public void updateNotificationsUi() {
        // Posted to the main thread because applyToSelected calls it from a background runnable.
        CollectionUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof EmailActivity) {
                    ((EmailActivity) activity).refreshFragments();
                }
            }
        });
    }

    // Pull to refresh is only offered at the top of a plain mailbox list
    public final void updateSwipeEnabled() {
        // Enabled only for a plain, syncable, non-conversation list whose first row is fully
        // visible, or that has no rows.
        boolean isEnabled = swipeRefresh != null && layoutManager != null
                && !getListContext().isSearch() && !getListContext().isSearchResult() && isSyncEnabled()
                && listContext.conversationId == -1L
                && (layoutManager.getItemCount() <= 0
                || layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
        swipeRefresh.setEnabled(isEnabled);
    }

    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Only onMailboxesChanged acts, turning the search progress off unless a sync is still
     * running.
     */
    public class SyncListener implements MailController.MailListener {

        @Override
        public void onMailboxError(long accountId, long mailboxId, String status) {}

        @Override
        public void onMailboxesChanged(long accountId, long mailboxId) {
            setSearchMode(false);
        }
    }

    /**
     * Default callback: every event is ignored and swiping is reported as enabled.
     */
    public static final class NoOpMessageListCallback implements MessageListCallback {

        public static final MessageListCallback EMPTY = new NoOpMessageListCallback();

        @Override
        public void onMessagesDeleted(Set<Long> messageIds) {}

        @Override
        public void onRefreshStateChanged(boolean started) {}

        @Override
        public void onSelectionFlagged(Set<Long> messageIds) {}

        @Override
        public void onDragEnded() {}

        @Override
        public boolean isSwipeEnabled() {
            // Reports swiping as enabled when no real callback has been set.
            return true;
        }

        @Override
        public void onMessagesPrepared(Set<Long> messageIds) {}

        @Override
        public void onMessagesRead(Set<Long> messageIds) {}

        @Override
        public void onMessageUpdated(long messageId, long mailboxId, int scope, String query) {}

        @Override
        public void onMailboxChecked(long messageIdToSelect, long newMailboxId, long oldMailboxId, int scopeType) {}

        @Override
        public void onListEmpty() {}
    }

    /**
     * Events the list reports to its host, such as reads before moves and deletes, an empty
     * conversation and the scope of a checked mailbox.
     */
    public interface MessageListCallback {
        void onMessagesDeleted(Set<Long> messageIds);

        void onRefreshStateChanged(boolean started);

        void onSelectionFlagged(Set<Long> messageIds);

        void onDragEnded();

        boolean isSwipeEnabled();

        void onMessagesPrepared(Set<Long> messageIds);

        void onMessagesRead(Set<Long> messageIds);

        void onMessageUpdated(long messageId, long mailboxId, int scope, String query);

        void onMailboxChecked(long messageIdToSelect, long newMailboxId, long oldMailboxId, int scopeType);

        void onListEmpty();
    }

    /**
     * Implemented by the host activity, as onAttach requires.
     */
    public interface ActionModeHost {
        void startActionMode(ActionMode.Callback selectionCallback);
    }

    /**
     * Handles notifications from the controller.
     */
    public class ControllerListener extends Controller.Callback {

        @Override
        public void onPendingOperation(PendingOperation pendingOperation) {
            // Pending operations arriving after onDestroy are ignored if the adapter is already
            // gone.
            MessageListAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                currentAdapter.applyPendingOp(pendingOperation);
            }
        }

        @Override
        public void onResponse(int status) {
            // The status is read as a server search result: 0 means none, and a negative value
            // means an error.
            handleServerSearchResult(status);
        }
    }

    public static class TouchShadowBuilder extends View.DragShadowBuilder {
        /**
         * Static, so a single touch offset is shared by every instance.
         */
        public static int touchOffset;

        public static void setTouchOffset(int offset) {
            touchOffset = offset;
        }
    }

    /**
     * Registered with loaderExecutor, so onStop can cancel it. It maps the mailbox's type to a
     * scope off the main thread.
     */
    public class MailboxCheckTask extends BackgroundExecutor<Void, Void, Integer> {
        public final long mailboxId;
        public final long messageToSelect;

        public MailboxCheckTask(long mailboxId, long messageToSelect) {
            super(loaderExecutor);
            this.mailboxId = mailboxId;
            this.messageToSelect = messageToSelect;
        }

        @Override
        public Integer doInBackground(Void... params) {
            return mapSearchScope(Mailbox2.getMailboxType(activity, mailboxId));
        }

        @Override
        public void onPostExecute(Integer result) {
            if (result == null) {
                // mailbox not found
                return;
            }
            // The result reaches the callback on the main thread.
            callback.onMailboxChecked(messageToSelect, mailboxId, getListId(), result);
        }
    }

    /**
     * Used by applyToSelected: matches reads an entry's current value and apply writes a new one
     * for an id.
     */
    public interface MessageToggle {
        boolean matches(AbstractEntry c);

        void apply(long messageId, boolean newValue);
    }

    /**
     * Menu items are cached in onCreateActionMode and shown or hidden in onPrepareActionMode.
     * refreshOnDestroy decides whether ending the mode clears the selection.
     */
    public class SelectionActionCallback implements ActionMode.Callback {
        public MenuItem markReadItem;
        public MenuItem markUnreadItem;
        public MenuItem addFlagItem;
        public MenuItem removeFlagItem;
        public MenuItem moveItem;
        public MenuItem deleteItem;
        public boolean refreshOnDestroy = true;

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Set<Long> messageIds = adapter.getSelectedIds();
            // An empty selection consumes the click without doing anything.
            if (messageIds.isEmpty()) {
                return true;
            }

            if (item.getItemId() == ViewIds.mark_read) {
                toggleRead(messageIds);
            } else if (item.getItemId() == ViewIds.mark_unread) {
                // Mark unread reports the ids as read to the callback, then toggles them like mark
                // read.
                callback.onMessagesRead(messageIds);
                toggleRead(messageIds);
            } else if ((item.getItemId() == ViewIds.add_flag) || (item.getItemId() == ViewIds.remove_flag)) {
                toggleFlagged(messageIds);
            } else if (item.getItemId() == ViewIds.delete) {
                callback.onMessagesRead(messageIds);
                deleteMessages(messageIds, true);
            } else if (item.getItemId() == ViewIds.move) {
                openMoveDialog(messageIds);
                // Move returns early, so the selection survives while the move dialog is open.
                return true;
            }

            refreshAdapter();
            if (activity instanceof EmailActivity) {
                ((EmailActivity) activity).refreshFragments();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first, so isActionModeActive is false for everything that runs afterwards.
            // The drawer's lock mode is then set back from the one used while selecting.
            actionMode = null;
            ((EmailActivity) activity).setDrawerLockMode(0);

            if (refreshOnDestroy) {
                refreshAdapter();
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            activity.getMenuInflater().inflate(MenuResourceIds.message_list_fragment_cab_options, menu);

            // Cache the MenuItems
            markReadItem = menu.findItem(ViewIds.mark_read);
            markUnreadItem = menu.findItem(ViewIds.mark_unread);
            addFlagItem = menu.findItem(ViewIds.add_flag);
            removeFlagItem = menu.findItem(ViewIds.remove_flag);
            moveItem = menu.findItem(ViewIds.move);
            deleteItem = menu.findItem(ViewIds.delete);

            ((EmailActivity) activity).setDrawerLockMode(1);

            // Hide or show the appropriate items
            onPrepareActionMode(mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int selected = getSelectedCount();
            // With nothing selected, the selection is cleared and false is returned, so the menu
            // is left unchanged.
            if (selected < 1) {
                refreshAdapter();
                return false;
            }

            actionMode.setTitle(activity.getResources()
                    .getQuantityString(PluralIds2.message_view_selected_message_count, selected, Integer.valueOf(selected)));
            boolean hasUnflagged = hasSelectedUnflagged();
            boolean hasUnread = hasSelectedUnread();
            boolean hasUneditable = hasSelectedUneditable();
            boolean hasUndeletable = hasSelectedUndeletable();

            // Read and unread, and add and remove flag, are mutually exclusive. The flag and move
            // items also need every selected row to be editable, and the delete item needs every
            // selected row to be deletable.
            markReadItem.setVisible(hasUnread && canMarkRead);
            markUnreadItem.setVisible(!hasUnread && canMarkRead);
            addFlagItem.setVisible(hasUnflagged && canMarkRead && canFlag && !hasUneditable);
            removeFlagItem.setVisible(!hasUnflagged && canMarkRead && canFlag && !hasUneditable);
            moveItem.setVisible(canMove && canFlag && !hasUneditable);
            deleteItem.setVisible(canDelete && !hasUndeletable);

            return true;
        }
    }
}
