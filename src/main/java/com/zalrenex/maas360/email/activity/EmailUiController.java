/*
 * Coordinates an email activity's fragments (folder list, message list, conversation list, mailbox
 * navigation and a paged message view) around one shared ListContext that selects what is shown,
 * and keeps the action bar and options menu in step with them. Fragments are wired in through
 * installFragment, which stores each in its typed field and sets its callback, and are unwired
 * through uninstallFragment. A PagerController built from listContext supplies the message pages:
 * MessagePagerAdapter reads counts and fragments from it, and LayoutCallbacks route its changes
 * back into setupPager and updateViewState. The handle* lifecycle methods add and remove the mail
 * listener, release the pager controller on stop and rebuild it on start. createActionController
 * must run before handleActivityCreated, restoreState and saveState, which use
 * actionMenuController without a null check.
 */
package com.zalrenex.maas360.email.activity;

import unnamed.CollectionUtils;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.MailController;
import com.zalrenex.maas360.email.MessageViewPager;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.email.activity.setup.AccountSettings;
import com.zalrenex.maas360.email.provider.WidgetProvider;
import com.zalrenex.maas360.email.widget.WidgetConfiguration;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import unnamed.Account2;
import unnamed.MailPreferences;
import unnamed.BackgroundExecutor;
import unnamed.BackgroundTasks;
import unnamed.FragmentStatePagerAdapter;
import unnamed.AppContext;
import com.google.android.gms.common.internal.Preconditions;
import unnamed.EmailAccount;
import unnamed.ErrorDialogs;
import unnamed.FileLogger;
import com.zalrenex.maas360.email.activity.FolderListFragment;
import unnamed.BaseActivity2;
import com.zalrenex.maas360.email.activity.ListContext;
import java.util.Objects;
import androidx.collection.LongSparseArray;
import unnamed.Mailbox2;
import unnamed.MailboxDrawables;
import unnamed.PreferenceHelper;
import unnamed.ResourceIds3;
import unnamed.SearchColumnDialogFragment;
import unnamed.SortOrderDialogFragment;
import unnamed.ViewFinder;
import unnamed.WidgetLauncher;
import unnamed.WindowSetup;

/**
 * Abstract base: subclasses supply the account id, pane count, list loading and up navigation,
 * while this class answers the callbacks of the mailbox navigation, message list, message view and
 * ViewPager.
 */
public abstract class EmailUiController
        implements NavigationMailboxFragment.MailboxSelectionListener,
        MessageListFragment.MessageListCallback,
        MessageViewFragment.MessageViewCallbacks, ViewPager.OnPageChangeListener {

    public static final String LOG_TAG = "q";
    public final EmailActivity activity;
    public final FragmentManager fragmentManager;
    public final MailController mailController;
    /**
     * Passed to every PagerController this class creates, so pager-side events come back into this
     * controller.
     */
    public final LayoutCallbacks layoutCallbacks = new LayoutCallbacks();
    /**
     * Cancelled as a whole in handleActivityDestroy.
     */
    public final BackgroundExecutor.Tracker taskQueue = new BackgroundExecutor.Tracker();
    /**
     * Fragments already queued for removal by removeFragment; a listed fragment is not queued
     * again until uninstallFragment drops it from the list.
     */
    public final List<Fragment> installedFragments = new LinkedList<>();
    public FolderListFragment folderFragment;
    public MessageListFragment listFragment;
    public ConversationSelectionFragment conversationFragment;
    public MessageViewParentFragment pagerFragment;
    public NavigationMailboxFragment messageFragment;
    public PagerController pagerController;
    /**
     * Last position reported by onPageSelected, -1 until the first selection; setupPager shows
     * this page again after the adapter refreshes.
     */
    public int selectedPage = -1;
    public ActionBarController actionMenuController;
    public MessagePagerAdapter pagerAdapter;
    public ListContext listContext;
    /**
     * Registered with mailController in handleActivityCreated and removed in
     * handleActivityDestroy.
     */
    public final RefreshIconListener refreshListener = new RefreshIconListener();

    public ThreePaneLayout threePaneLayout;
    public Handler mainHandler;

    /**
     * Set when the settings screen (request 101) returns; the next handleActivityResume uses it to
     * bring the list in line with the conversation-mode preference and then resets it.
     */
    public boolean settingsReturned = false;
    public boolean appUpdateRequested = false;
    /**
     * Filled by BackgroundTasks.fetchAccountStatus on every resume; its ok flag decides whether
     * configureUpdateMenu keeps the update-app item.
     */
    public BackgroundTasks.ResultHolder appUpdateState = new BackgroundTasks.ResultHolder();

    public EmailUiController(EmailActivity activity) {
        this.activity = activity;

        this.fragmentManager = activity.getSupportFragmentManager();
        this.mailController = MailController.getInstance(activity);
        // Bound to the main looper, so the runnables posted through it (title updates, delayed
        // back-state handling, feature discovery) run on the UI thread.
        this.mainHandler = new Handler(activity.getMainLooper());
        if (AppContext.isDebugBuild()) {
            FragmentManager.enableDebugLogging(true);
        }
    }

    /**
     * Marking a message unread applies the reply auto-advance preference, which can move to a
     * neighbouring message or close the pager.
     */
    @Override
    public void onUnreadMarked() {
        refreshMenuState();
    }

    /**
     * The shown message built its menu: the action bar's items follow (refreshMenuState would move
     * on from the message, as after an action on it).
     */
    @Override
    public void onOptionsChanged() {
        actionMenuController.updateState();
    }

    public final boolean hasMessageFragment() {
        return messageFragment != null;
    }

    public void clearMessageFragment() {
        messageFragment = null;
    }

    /**
     * Opens the previous message known to the pager controller; returns false when there is no
     * controller or no previous message, so callers such as handleBackState can fall back to
     * navigateUp.
     */
    public final boolean navigateBackInPager() {
        if (pagerController != null && pagerController.hasPrevious()) {
            navigateToMessage(
                    pagerController.getPreviousAccountId(),
                    pagerController.getPreviousMessageId()
            );
            return true;
        }
        return false;
    }

    /**
     * Makes the given page the shown message. In single-pane mode the active list's selection is
     * first set to the pager's conversation id when a conversation list is installed, otherwise to
     * its message id. Returns false without a pager fragment or when that fragment is already
     * current; in multi-pane mode a change also enters drawer mode and refreshes views.
     */
    public boolean showMessageAt(MessageViewFragment fragment, int position) {
        if (!hasPagerFragment()) {
            return false;
        }
        if (activity.isSinglePane()) {
            MessageListFragment listFragment = getActiveListFragment();
            if (listFragment != null) {
                listFragment.setSelectedMessageId(hasConversation() ?
                        pagerFragment.getConversationId() :
                        pagerFragment.getMessageId()
                );
            }
        }
        // This check comes after the selection sync, so the list highlight is corrected even when
        // the shown page does not change.
        if (pagerFragment.getCurrentMessageFragment() == fragment) {
            return false;
        }
        pagerController.setCurrentPosition(position);
        pagerFragment.setMessageView(fragment);
        if (!activity.isSinglePane()) {
            activity.enterDrawerMode();
            refreshViews();
        }
        return true;
    }

    /**
     * Empty transactions are skipped. executePendingTransactions makes the committed change take
     * effect before this method returns, rather than at a later main-loop pass.
     */
    public void commitTransaction(FragmentTransaction fragmentTransaction) {
        FileLogger.logDebug("Email", this + " commitFragmentTransaction: " + fragmentTransaction);
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Opens the next message known to the pager controller; returns false when there is no
     * controller or no next message.
     */
    public final boolean navigateBackInList() {
        if (pagerController != null && pagerController.hasNext()) {
            navigateToMessage(
                    pagerController.getNextAccountId(),
                    pagerController.getNextMessageId()
            );
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a new controller was created. A new one is built when none exists,
     * when its list context no longer equals listContext, or whenever the email-view-scroll
     * preference is 1, so that setting rebuilds on every call. Requires a non-null listContext.
     * setPagerFragment calls setupPager itself only when this returns false.
     */
    public final boolean rebuildPagerController() {
        if (!hasPagerFragment()) {
            return false;
        }
        Preconditions.checkNotNull(listContext);

        int layoutMode = MailPreferences.getInstance(activity).getEmailViewScroll();
        boolean newController = false;

        if (pagerController == null ||
                !pagerController.getListContext().equals(listContext) ||
                layoutMode == 1) {
            // Releasing first detaches this page listener and the pager from the old controller
            // before the replacement takes over.
            disposeListController();
            pagerController = new PagerController(
                    activity,
                    listContext,
                    layoutCallbacks,
                    getCurrentMessageId()
            );
            newController = true;
        }
        // Runs for both new and kept controllers so the controller always tracks the message the
        // pager fragment currently shows.
        pagerController.setMessageId(getCurrentMessageId());
        updateViewState();
        return newController;
    }

    /**
     * Has two paths. With a pager already attached it refreshes the adapter, shows the last
     * selected page again and, in multi-pane mode with no pages left, navigates up. Otherwise it
     * looks up the pager view, creates the adapter on the pager fragment's child manager, listens
     * for page changes and jumps without animation to the controller's position. Both paths need a
     * non-null pagerController.
     */
    public final void setupPager() {
        ViewPager viewPager = pagerFragment.getViewPager();
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            if (selectedPage >= 0) {
                showMessageAt((MessageViewFragment) pagerAdapter.getFragment(selectedPage), selectedPage);
            }
            if (!activity.isSinglePane() && pagerController.getCount() == 0) {
                navigateUp(false);
            }
        } else {
            // First-time path: the pager is found inside the fragment's view, so this needs the
            // pager fragment's view to exist already.
            MessageViewPager pager = (MessageViewPager) ViewFinder.find(pagerFragment.getView(), ResourceIds3.message_view_pager);
            pagerFragment.setViewPager(pager);
            pagerAdapter = new MessagePagerAdapter(pagerFragment.getChildFragmentManager());
            pager.addOnPageChangeListener(this);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(pagerController.getPosition(), false);
        }
    }

    public boolean openAccountSettings() {
        Intent i = AccountSettings.createIntent(activity);
        // Request code 101 is what handleActivityResult uses to flag the return from settings.
        activity.startActivityForResult(i, 101);
        return true;
    }

    /**
     * Only shows or hides items in the inflated menu and needs a non-null listContext. Example:
     * mailbox id 12 with view type 4 shows resend, and if that type is not special it also hides
     * search and filter; a mailbox id of -1 or lower hides both. Search mode then shows
     * search-filter and pins sort, a search result pins sort, and any set conversation id hides
     * search and filter.
     */
    public void prepareOptionsMenu(Menu menu) {
        if (listContext.getMailboxId() > -1) {
            int filter = listContext.getViewType();
            // View type 4 is the only case that shows the resend item.
            if (filter == 4) {
                showResendItem(menu);
            }
            if (!Mailbox2.isSpecialType(filter)) {
                hideSearchItem(menu);
                hideFilterItem(menu);
            }
        } else {
            hideSearchItem(menu);
            hideFilterItem(menu);
        }

        // Applies after the mailbox checks above, so search and conversation lists never keep
        // these items.
        if (listContext.isSearch() || listContext.isSearchResult() || listContext.conversationId != -1) {
            hideSearchItem(menu);
            hideFilterItem(menu);

        }

        if (listContext.isSearch()) {
            showSearchFilterItem(menu);
            showSortItem(menu);
        }

        if (listContext.isSearchResult()) {
            showSortItem(menu);
        }

    }

    /**
     * Items missing from the menu are ignored, as in the other show/hide helpers.
     */
    public void hideSearchItem(Menu menu) {
        MenuItem searchItem = menu.findItem(ResourceIds3.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    public void hideFilterItem(Menu menu) {
        MenuItem filterItem = menu.findItem(ResourceIds3.action_filter);
        if (filterItem != null) {
            filterItem.setVisible(false);
        }
    }

    /**
     * Pairs with handleActivityDestroy; actionMenuController must already exist.
     */
    public void handleActivityCreated() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityCreated");
        }
        mailController.addListener(refreshListener);
        actionMenuController.onResume();
    }

    /**
     * Applies the reply auto-advance preference through handleBackState, so it may open another
     * message or leave the pager; it runs after marking unread, before an action and on pager
     * refresh requests.
     */
    public final void refreshMenuState() {
        handleBackState(MailPreferences.getInstance(activity).getReplyAutoAdvance());
    }

    /**
     * Undoes handleActivityCreated. The null token removes every pending callback on the handler,
     * so queued title updates and back-state runnables do not run after destroy.
     */
    public void handleActivityDestroy() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityDestroy");
        }
        actionMenuController.onStop();
        mailController.removeListener(refreshListener);
        taskQueue.cancelAll();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public final void showSortItem(Menu menu) {
        MenuItem sortItem = menu.findItem(ResourceIds3.action_sort_by);
        if (sortItem != null) {
            // This pins sort to the action bar.
            sortItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    public void handleActivityPause() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityPause");
        }
    }

    @Override
    public void onBeforeAction() {
        refreshMenuState();
    }

    /**
     * Request 101 is flagged whatever the result code; request 102 counts only on RESULT_OK; all
     * other codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            settingsReturned = true;
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            appUpdateRequested = true;
        }
    }

    /**
     * Mode 0 tries the previous message and mode 1 the next; a successful move ends here. Any
     * other mode, or no neighbour, falls through. Example: mode 1 on the last message makes
     * navigateBackInList return false, so with a pager shown navigateUp(true) runs.
     */
    public final void handleBackState(int backMode) {
        switch (backMode) {
            case 0:
                if (navigateBackInPager()) {
                    return;
                }
                break;
            case 1:
                if (navigateBackInList()) {
                    return;
                }
                break;

        }

        // Without a pager fragment the call does nothing after the failed move.
        if (hasPagerFragment()) {
            if (!listContext.isSearch() && !listContext.isSearchResult()) {
                navigateUp(true);
            } else {
                navigateUp(true);
                if (activity.isSinglePane()) {
                    // For search lists in single-pane mode the pager fragment's removal is also
                    // queued and committed at once; removeFragment skips it if it is already in
                    // installedFragments.
                    FragmentTransaction trn = fragmentManager.beginTransaction();
                    installPager(trn);
                    commitTransaction(trn);
                }
            }

        }

    }

    public void handleActivityResume() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityResume");
        }
        // Runs first so the action bar and menu reflect the current state before the preference
        // work below.
        refreshViews();

        MailPreferences preferences = MailPreferences.getInstance(activity);

        long accountId = getAccountId();
        preferences.setLastUsedAccountId(accountId);
        showAccountStatusDialog(accountId);

        // Runs only on the first resume after settings returned and only with a list context.
        // Example: a conversation list whose preference is now off has conversations disabled, its
        // conversation id cleared to -1 and the context applied again with no focused message. The
        // reverse switch happens only for a mailbox id of 0 or more whose view type is not 8, 3 or
        // 4.
        if (listContext != null && settingsReturned) {
            if (listContext.isConversation() && !preferences.isConversationMode()) {
                FileLogger.logDebug(LOG_TAG, "Setting changed from conversation view -> non conversation view");
                listContext.conversationEnabled = false;
                listContext.conversationId = -1L;
                applyListContext(listContext, -1L);
            } else if (!listContext.isConversation() && preferences.isConversationMode()) {
                if (listContext.mailboxId >= 0 && listContext.viewType != 8 && listContext.viewType != 3 && listContext.viewType != 4) {
                    FileLogger.logDebug(LOG_TAG, "Setting changed from non conversation view -> conversation view");
                    listContext.conversationEnabled = true;
                    applyListContext(listContext, -1L);
                }
            }
            settingsReturned = false;
        }

        // Runs on every resume; configureUpdateMenu later reads the result through
        // appUpdateState.ok.
        BackgroundTasks.fetchAccountStatus(activity.getApplicationContext(), appUpdateState);
    }

    public void handleActivityStart() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityStart");
        }
        // Rebuilds the controller that handleActivityStop released.
        if (hasPagerFragment()) {
            rebuildPagerController();
        }

    }

    /**
     * Applies the auto-advance preference: 1 moves to the previous message, 2 to the next, any
     * other value does nothing. Unlike handleBackState it never closes the pager.
     */
    public final void handleListState() {
        handleNavigationMode(MailPreferences.getInstance(activity).getAutoAdvance());
    }

    public final void handleNavigationMode(int mode) {
        switch (mode) {
            case 1:
                navigateBackInPager();
                break;

            case 2:
                navigateBackInList();
                break;
        }
    }

    public void handleActivityStop() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityStop");
        }
        // The controller is released while stopped; handleActivityStart rebuilds it.
        disposeListController();
    }

    public void handleViewReady() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityViewReady");
        }
    }

    public final void showResendItem(Menu menu) {
        MenuItem resendItem = menu.findItem(ResourceIds3.resend);
        if (resendItem != null) {
            resendItem.setVisible(true);
        }
    }

    public final void showSearchFilterItem(Menu menu) {
        MenuItem searchFilterItem = menu.findItem(ResourceIds3.action_search_filter);
        if (searchFilterItem != null) {
            searchFilterItem.setVisible(true);
        }
    }

    /**
     * Routes a fragment to its typed setter. ConversationSelectionFragment and FolderListFragment
     * are both used as MessageListFragment here, so they are tested before MessageListFragment to
     * reach their own setters. Unknown types throw IllegalArgumentException.
     */
    public final void installFragment(Fragment fragment) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onInstallFragment " + " fragment=" + fragment);
        }
        if (fragment instanceof ConversationSelectionFragment) {
            setConversationFragment((ConversationSelectionFragment) fragment);
        } else if (fragment instanceof FolderListFragment) {
            setFolderFragment((FolderListFragment) fragment);
        } else if (fragment instanceof MessageListFragment) {
            setListFragment((MessageListFragment) fragment);
        } else if (fragment instanceof MessageViewParentFragment) {
            setPagerFragment((MessageViewParentFragment) fragment);
        } else if (fragment instanceof NavigationMailboxFragment) {
            setMessageFragment((NavigationMailboxFragment) fragment);
        } else {
            throw new IllegalArgumentException("Tried to install unknown fragment");
        }
    }

    @Override
    public String toString() {
        // The class name prefixes this controller's log lines.
        return this.getClass().getSimpleName();
    }

    public abstract boolean isRefreshing();

    public abstract boolean createOptionsMenu(MenuInflater inflater, Menu menu);

    public abstract void reloadContent();

    public abstract void reloadList();

    public abstract void updateViewState();

    /**
     * Its result is also what onMenuItemSelected returns for the home item.
     */
    public abstract boolean navigateUp(boolean callFinish);

    public abstract void navigateToMessage(long accountId, long messageId);

    public abstract int getPaneCount();

    /**
     * Returns -1 when there is no account or when the account is the constant that isAccountValid
     * rejects.
     */
    public final long getValidAccountId() {
        return isAccountValid() ?
                getAccountId() : -1L;
    }

    public abstract long getAccountId();


    /**
     * Returns true for the items it handles, with three exceptions: home returns
     * navigateUp(false)'s result, the update-app item returns false after notifying, and unmatched
     * items return false. The search-filter item opens its dialog only in search mode, otherwise
     * it just logs, yet still returns true.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return navigateUp(false);
        } else if (item.getItemId() == ResourceIds3.action_search) {
            activity.onSearchRequested();
            return true;
        } else if (ResourceIds3.resend == item.getItemId()) {
            resendOutboxFailures();
            return true;
        } else if (item.getItemId() == ResourceIds3.action_sort_by) {

            if (actionMenuController != null) {
                actionMenuController.hideKeyboard(activity);
            }

            SortOrderDialogFragment.showIn(activity.getSupportFragmentManager());
            return true;
        } else if (item.getItemId() == ResourceIds3.action_filter) {
            activity.openFilters();
            return true;
        } else if (item.getItemId() == ResourceIds3.action_search_filter) {
            if (listContext.isSearch()) {
                if (actionMenuController != null) {
                    actionMenuController.hideKeyboard(activity);
                }
                SearchColumnDialogFragment.showSearchColumnDialog(activity.getSupportFragmentManager(), listContext.searchInfo.columnKey, listContext.searchInfo.serverSupported);
            } else {
                FileLogger.logError(LOG_TAG, "Search filter option selected with null search params");
            }
            return true;
        } else if (item.getItemId() == ResourceIds3.action_add_widget) {
            WidgetLauncher.launch(WidgetProvider.class, WidgetConfiguration.class);

            return true;
        } else if (item.getItemId() == ResourceIds3.action_update_app) {
            // Returns false although the tap was acted on, so the item is reported as unhandled.
            BackgroundTasks.notifyState(activity, 0);
            return false;
        }
        return false;
    }

    /**
     * Keeps the update-app item only on list screens (no pager, and a conversation, folder or
     * message list installed) and only when appUpdateState.ok is set; its title is formatted with
     * the app name. Optional icons are visible only when the item is kept; every path returns
     * true.
     */
    public boolean configureUpdateMenu(MenuInflater inflater, Menu menu) {
        if (!hasPagerFragment() && (hasConversation() || hasListFragment() || hasFolderFragment())) {
            if (!appUpdateState.ok) {
                menu.removeItem(ResourceIds3.action_update_app);
                if (menu instanceof MenuBuilder) {
                    ((MenuBuilder) menu).setOptionalIconsVisible(false);
                }
            } else {
                MenuItem updateApp = menu.findItem(ResourceIds3.action_update_app);
                if (updateApp != null) {
                    updateApp.setTitle(String.format(activity.getString(R.string.update_app), activity.getString(R.string.pim_app_name)));
                    if (menu instanceof MenuBuilder) {
                        ((MenuBuilder) menu).setOptionalIconsVisible(true);
                    }
                } else if (menu instanceof MenuBuilder) {
                    ((MenuBuilder) menu).setOptionalIconsVisible(false);
                }
            }
        } else {
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(false);
            }
            menu.removeItem(ResourceIds3.action_update_app);
        }
        return true;
    }

    /**
     * Later checks override earlier ones, giving folder over conversation over plain list.
     * Example: with both a message list and a folder list installed, the folder list is returned;
     * null when none is installed.
     */
    public MessageListFragment getActiveListFragment() {
        MessageListFragment fragment = hasListFragment() ? getListFragment() : null;
        fragment = hasConversation() ? getConversationFragment() : fragment;
        fragment = hasFolderFragment() ? getFolderFragment() : fragment;
        return fragment;
    }

    /**
     * -1 without a folder fragment.
     */
    public long getListFolderId() {
        return hasFolderFragment() ? getFolderFragment().getFolderId() : -1L;
    }

    /**
     * Needs a valid account. It builds the outbox selection for the account and current mailbox,
     * cancels the account notification, queries the matching message ids, resets each one's retry
     * count and sending state, then asks Controller to resend the outbox and shows a toast.
     * Example: three matches give three updates and one resendOutbox call. A null or empty cursor
     * is closed and logged, and nothing is resent.
     */
    public void resendOutboxFailures() {

        FileLogger.logInfo(LOG_TAG, "User requested resend from Outbox menu, of all Outbox failed messages.");
        long accountId = getValidAccountId();
        if (-1L != accountId) {
            String selection = Account2.EmailMessage2.buildOutboxSelection(activity, accountId, listContext.getMailboxId(),
                    -1L);
            NotificationController.getInstance(activity)
                    .cancelAccountNotification(getValidAccountId());

            Cursor c = activity.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI,
                    Account2.ID_PROJECTION,
                    selection, null, null);

            if (c != null && c.getCount() > 0) {
                // Handle the resend action
                try {
                    // One ContentValues serves every row because each message gets the same reset.
                    ContentValues cv = new ContentValues();
                    cv.put("numUploadRetries", 0);
                    cv.put("sendingState", 0);

                    while (c.moveToNext()) {
                        // Column 0 of Account2.ID_PROJECTION is read as the message id.
                        long messageId = c.getLong(0);
                        Account2.updateById(activity, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
                    }

                    Controller.getInstance(activity).resendOutbox(accountId);
                    Context context = activity;
                    CollectionUtils.showToast(context, context.getString(R.string.resend_all_messages));

                } finally {
                    c.close();
                }
            } else {
                if (c != null) {
                    c.close();
                }
                FileLogger.logError(LOG_TAG, "Cursor found null while trying to access Outbox contents");
            }
        } else {
            FileLogger.logError(LOG_TAG, "Account Id not found");
        }
    }

    public final ConversationSelectionFragment getConversationFragment() {
        return conversationFragment;
    }

    /**
     * Needs a non-null bundle and an existing actionMenuController; reads listContext from the key
     * saveState writes.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " restoreInstanceState");
        }
        actionMenuController.restoreState(savedInstanceState);
        listContext = savedInstanceState.getParcelable("UIControllerBase.listContext");
    }

    /**
     * -1 without a conversation fragment.
     */
    public long getConversationSelection() {
        return hasConversation() ? getConversationFragment().selectedMessageId : -1L;
    }

    public void saveState(Bundle outState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onSaveInstanceState");
        }
        actionMenuController.saveState(outState);
        outState.putParcelable("UIControllerBase.listContext", listContext);
    }

    public int getFolderPosition() {
        return hasFolderFragment() ? getFolderFragment().getPosition() : -1;
    }

    /**
     * The order goes to the action bar controller's setSearchColumn and is ignored before that
     * controller exists.
     */
    public void setSortOrder(int order) {
        if (actionMenuController != null) {
            actionMenuController.setSearchColumn(order);
        }
    }

    public final FolderListFragment getFolderFragment() {
        return folderFragment;
    }

    public void onHomeRequested() {
        openMessageListAndFinish();
    }

    /**
     * Acts only when the message list or conversation list has items. It starts a search intent
     * with an empty query, passing 1 when the view type is 5 and 0 otherwise, clears the task top
     * and suppresses the transition animation. The account id may be -1.
     */
    public void launchConversation() {
        long accountId = getValidAccountId();
        if (hasSearchSupport() || hasConversationView()) {
            boolean globalSearch = listContext.viewType == 5;
            Intent launchConversationIntent = EmailActivity.createSearchIntent(
                    activity, accountId, listContext.mailboxId,
                    "", globalSearch ? 1 : 0);
            launchConversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(launchConversationIntent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Prefers the active list fragment's mailbox; otherwise it loads by id only when listContext
     * holds a mailbox id above 0. Returns null for ids of 0 or below or when there is no context.
     */
    public final Mailbox2 getCurrentMailbox() {
        MessageListFragment fragment = getActiveListFragment();
        if (fragment != null) {
            return fragment.getMailbox();
        } else if (listContext != null && listContext.getMailboxId() > 0) {
            return Mailbox2.getMailboxById(activity.getApplicationContext(), listContext.getMailboxId());
        }
        return null;
    }

    public void invalidateMenu() {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onSelectionFlagged(Set<Long> ids) {
        MessageListFragment fragment = getActiveListFragment();
        if (fragment != null)
            fragment.toggleFlagged(ids);
    }

    /**
     * -1 without a pager fragment.
     */
    public long getCurrentMessageId() {
        return hasPagerFragment() ? getPagerFragment().getMessageId() : -1;
    }

    /**
     * Ignored for an invalid account or outside search mode. The query and column are written into
     * listContext.searchInfo itself, and the pager controller is rebuilt only when the list
     * fragment reports that applying the context took effect.
     */
    public void submitSearch(String query, int column) {
        final long accountId = getAccountId();
        if (!EmailAccount.isValidId(accountId)) {
            return;
        }

        FileLogger.logDebug("Email", "Submitting search: [" + query + "] column: " + column);

        if (listContext.isSearch()) {
            listContext.searchInfo.query = query;
            listContext.searchInfo.columnKey = column;

            if (hasListFragment() && getListFragment().applyListContext(listContext)) {
                rebuildPagerController();
            }
        }
    }

    /**
     * Needs a non-null pagerController.
     */
    @Override
    public void onLeaveConversation() {
        pagerController.reset();
    }

    /**
     * Removing the fragment from installedFragments lets removeFragment queue it again later.
     * Identity matches clear the field and its callback; a pager or list fragment that no longer
     * sits in a field only has its callbacks detached. Anything else throws
     * IllegalArgumentException.
     */
    public final void uninstallFragment(Fragment fragment) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onUninstallFragment " + " fragment=" + fragment);
        }
        installedFragments.remove(fragment);
        if (fragment == pagerFragment) {
            clearPagerFragment();
        } else if (fragment == conversationFragment) {
            clearConversationFragment();
        } else if (fragment == folderFragment) {
            folderFragment.setCallback(null);
            folderFragment = null;
        } else if (fragment == listFragment) {
            clearListFragment();
        } else if (fragment instanceof MessageViewParentFragment) {
            ((MessageViewParentFragment) fragment).setCallbacks(null);
        } else if (fragment instanceof MessageListFragment) {
            ((MessageListFragment) fragment).setCallback(null);
        } else if (fragment == messageFragment) {
            clearMessageFragment();
        } else {
            throw new IllegalArgumentException("Tried to uninstall unknown fragment");
        }
    }

    public final MessageListFragment getListFragment() {
        return listFragment;
    }

    /**
     * setListContext ignores an equal context, but the subclass load still runs. For a search
     * context the action bar's search opens with the stored query and column, which needs
     * actionMenuController.
     */
    public final void applyListContext(ListContext listContext, long focusedMessageId) {
        setListContext(listContext);
        applyListLoad(listContext, focusedMessageId);
        if (listContext.isSearch()) {
            actionMenuController.openSearch(
                    listContext.getSearchInfo().query,
                    listContext.getSearchInfo().columnKey
            );
        }
    }

    public abstract void applyListLoad(ListContext listContext, long focusedMessageId);

    @Override
    public void onRefreshStateChanged(boolean mailboxNotFound) {
        if (mailboxNotFound) {
            CollectionUtils.showToast(activity, R.string.toast_mailbox_not_found);
        }

        long accountId = getAccountId();
        if (accountId != -1L) {
            activity.startActivity(Welcome.buildAccountIntent(activity, accountId));
        } else {
            Welcome.startNewAccount(activity);
        }
        activity.finish();
    }

    @Override
    public void onMessagesRead(Set<Long> ids) {
        MessageListFragment fragment = getActiveListFragment();
        if (fragment != null)
            fragment.toggleRead(ids);
    }

    /**
     * Builds the context with the current conversation-mode preference. An
     * IllegalArgumentException from building or applying it is logged and finishes the activity;
     * the mailbox is still selected in the navigation fragment afterwards, which needs
     * messageFragment to be non-null.
     */
    public final void openAccountFolder(long accountId, long mailboxId) {
        try {
            applyListContext(ListContext.create(activity, accountId,
                    mailboxId, MailPreferences.getInstance(activity).isConversationMode()), -1L);
        } catch (IllegalArgumentException iae) {
            FileLogger.logError(LOG_TAG, iae);
            activity.finish();
        }
        // Set the selected mailbox.
        getMessageFragment().setSelectedMailbox(mailboxId);
    }

    /**
     * -1 without a list fragment.
     */
    public long getListMessageId() {
        return hasListFragment() ? getListFragment().selectedMessageId : -1;
    }

    public ListContext getListContext() {
        return listContext;
    }

    /**
     * Invalidating the options menu makes the activity rebuild it, so menu items follow the new
     * state.
     */
    public void refreshViews() {
        if (actionMenuController != null) {
            actionMenuController.updateState();
        }
        if (messageFragment != null) {
            messageFragment.refreshMailboxListOnUi();
        }
        activity.invalidateOptionsMenu();
    }

    public final PagerController getPagerController() {
        return pagerController;
    }

    /**
     * Despite the name, this queues removal of the conversation fragment through removeFragment
     * and returns the same transaction; the caller commits it. installFolder, installListFragment
     * and installPager follow the same pattern.
     */
    public FragmentTransaction installConversation(FragmentTransaction fragmentTransaction) {
        removeFragment(fragmentTransaction, conversationFragment);
        return fragmentTransaction;
    }

    @Override
    public void onMessagesDeleted(Set<Long> ids) {
        MessageListFragment fragment = getActiveListFragment();
        if (fragment != null) {
            fragment.openMoveDialog(ids);
        }
    }

    public final MessageViewParentFragment getPagerFragment() {
        return pagerFragment;
    }

    public FragmentTransaction installFolder(FragmentTransaction fragmentTransaction) {
        removeFragment(fragmentTransaction, folderFragment);
        return fragmentTransaction;
    }

    /**
     * The mode argument is not used. The preference is read now, but handleBackState runs from the
     * main handler after the current work finishes; a pending run is dropped by
     * handleActivityDestroy.
     */
    @Override
    public void onResponseSet(int mode) {
        final int backMode = MailPreferences.getInstance(activity).getReplyAutoAdvance();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleBackState(backMode);
            }
        }, 0);
    }

    public final NavigationMailboxFragment getMessageFragment() {
        return messageFragment;
    }

    /**
     * Null is ignored, and a fragment already in installedFragments is not removed twice. An
     * IllegalStateException from remove is logged and swallowed, and the fragment is recorded
     * either way until uninstallFragment drops it.
     */
    public final void removeFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " removeFragment fragment=" + fragment);
        }
        if (fragment == null) {
            return;
        }
        // A fragment is removed only once until it gets uninstalled
        if (installedFragments.contains(fragment)) {
            return;
        }
        try {
            fragmentTransaction.remove(fragment);
        } catch (IllegalStateException ise) {
            FileLogger.logError("Email", ise, "Swalling IllegalStateException due to known bug for " +
                    " fragment: " + fragment);
            FileLogger.logError("Email", CollectionUtils.describe(fragment));
        }
        addInstalledFragment(fragment);
    }

    /**
     * Empty when there is no list fragment or it has no items.
     */
    public String getSearchActionLabel() {
        if (!hasSearchSupport()) {
            return "";
        }
        return activity.getString(R.string.search_action);
    }

    public FragmentTransaction installListFragment(FragmentTransaction fragmentTransaction) {
        removeFragment(fragmentTransaction, listFragment);
        return fragmentTransaction;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public FragmentTransaction installPager(FragmentTransaction fragmentTransaction) {
        removeFragment(fragmentTransaction, pagerFragment);
        return fragmentTransaction;
    }

    /**
     * Stores the position so setupPager can show it again; the adapter's fragment at that position
     * must be a MessageViewFragment.
     */
    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
        MessageViewFragment messageViewFragment = (MessageViewFragment) pagerAdapter.getFragment(position);
        showMessageAt(messageViewFragment, position);
    }

    public abstract ActionBarController createMenuController(BaseActivity2 activity);

    /**
     * Ends the refresh on the conversation list if one is installed, else on the plain list;
     * unlike getActiveListFragment it does not look at the folder list.
     */
    public void handleErrorBanner() {
        FileLogger.logDebug(getClass().getName(), "handleErrorBannerVisible");
        MessageListFragment mailboxFragment;
        if (hasConversation()) {
            mailboxFragment = getConversationFragment();
        } else {
            mailboxFragment = getListFragment();
        }
        if (mailboxFragment != null) {
            mailboxFragment.onRefreshComplete();
        }
    }

    /**
     * Checks the plain list first, then the conversation list, then the folder list, which is the
     * reverse of getActiveListFragment's priority.
     */
    public void showRefreshBanner() {
        if (hasListFragment()) {
            listFragment.swipeRefresh.setRefreshing(true);
        } else if (hasConversation()) {
            conversationFragment.swipeRefresh.setRefreshing(true);
        } else if (hasFolderFragment()) {
            folderFragment.swipeRefresh.setRefreshing(true);
        }
    }

    public final boolean hasConversation() {
        return conversationFragment != null;
    }

    public final boolean hasFolderFragment() {
        return folderFragment != null;
    }

    /**
     * The conversation list shows in sub-screen mode, while setFolderFragment uses drawer mode.
     */
    public void setConversationFragment(ConversationSelectionFragment conversationFragment) {
        this.conversationFragment = conversationFragment;
        conversationFragment.setCallback(this);
        activity.enterSubScreenMode();
        refreshViews();
    }

    /**
     * Must run before any lifecycle handler or state method that uses actionMenuController.
     */
    public void createActionController() {
        FileLogger.logDebug(getClass().getName(), activity.toString() + "");
        actionMenuController = createMenuController(activity);
    }

    public void setFolderFragment(FolderListFragment folderFragment) {
        this.folderFragment = folderFragment;
        folderFragment.setCallback(this);
        activity.enterDrawerMode();
        refreshViews();
    }

    /**
     * An equal context is a no-op; the change is logged only when verbose logging is on in a debug
     * build.
     */
    public void setListContext(ListContext listContext) {
        if (Objects.equals(listContext, this.listContext)) {
            return;
        }
        if (FileLogger.isVerboseEnabled() && AppContext.isDebugBuild()) {
            FileLogger.logInfo("Email", this + " setListContext: " + listContext);
        }
        this.listContext = listContext;
    }

    /**
     * Search and search-result lists show in drawer mode and other lists in sub-screen mode; the
     * fragment's list context must be non-null.
     */
    public void setListFragment(MessageListFragment listFragment) {
        this.listFragment = listFragment;
        this.listFragment.setCallback(this);
        if (getListFragment().getListContext().isSearch() || getListFragment().getListContext().isSearchResult()) {
            activity.enterDrawerMode();
        } else {
            activity.enterSubScreenMode();
        }
        refreshViews();
    }

    /**
     * Posting to the main handler lets callers on any thread request a title update, and it runs
     * after the current UI work.
     */
    public void postTitleUpdate() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                invokeUpdateTitle(EmailUiController.this);
            }
        });
    }

    /**
     * Needs the pager fragment's view pager to be set, since the flag goes straight to it.
     */
    @Override
    public void onVisibilityChanged(boolean using) {
        if (hasPagerFragment()) {
            pagerFragment.getViewPager().setPagingAllowed(using);
        }
    }

    public void setPagerFragment(MessageViewParentFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
        this.pagerFragment.setCallbacks(this);
        // A newly built controller skips setupPager here; a kept controller gets it at once so the
        // new fragment's pager is wired to it.
        if (!rebuildPagerController()) {
            setupPager();
        }
    }

    /**
     * A conversation list with a folder fragment shows the folder title with no icon or count.
     * Otherwise multi-pane mode with a pager clears the title and stops. The icon depends on
     * whether any account has a delegate parent and whether the current account is one of them.
     * Negative mailbox ids use the special name and account count; others use the mailbox's name
     * and count. Example: name N with count 5 shows "N (5)", a count of 0 shows just N, and an
     * empty name falls back to activity.updateTitle().
     */
    public final void updateActionBarTitle() {

        String boxName = "";
        int boxType = 0;
        Drawable iconDrawable = null;
        if (listContext != null) {
            Context context = activity.getApplicationContext();
            MailboxDrawables mailboxDrawables = MailboxDrawables.getInstance(context);
            if (listContext.isConversation() && hasFolderFragment()) {

                boxName = getFolderFragment().getTitle();

            } else {
                if (!activity.isSinglePane() && hasPagerFragment()) {
                    activity.setTitle("");
                    return;
                }
                boolean hasDelegate = false;
                boolean mainAccount = false;
                for (EmailAccount emailAccount : EmailAccount.getAllAccounts(activity.getApplicationContext())) {
                    if (emailAccount.hasDelegateParent()) {
                        hasDelegate = true;
                        if (emailAccount.id == listContext.accountId) {
                            mainAccount = true;
                        }
                    }
                }
                iconDrawable = mailboxDrawables.getWhiteAccountIcon(hasDelegate, mainAccount);
                long mailboxId = listContext.getMailboxId();
                if (mailboxId < 0) {
                    boxName = mailboxDrawables.getSpecialMailboxName(mailboxId);
                    boxType = MailboxDrawables.getAccountMailboxCount(context, mailboxId, listContext.accountId);
                } else {
                    Mailbox2 mailbox = getCurrentMailbox();
                    if (mailbox != null) {
                        boxName = mailboxDrawables.getDisplayName(mailbox);
                        boxType = mailboxDrawables.pickByMailboxType(mailbox.type, mailbox.unreadCount, mailbox.messageCount);
                    }
                }
                // Search results override the name and drop the count.
                if (listContext.isSearchResult()) {
                    boxName = activity.getString(R.string.search_header_text_fmt);
                    boxType = 0;
                }
            }
        }

        if (!TextUtils.isEmpty(boxName)) {
            if (boxType > 0) {
                activity.setActionBarTitle(boxName + " (" + boxType + ")", iconDrawable);
            } else {
                activity.setActionBarTitle(boxName, iconDrawable);
            }
        } else {
            activity.updateTitle();
        }
    }

    /**
     * Precondition: listContext is non-null, because its mailboxId selects the mailbox.
     */
    public void setMessageFragment(NavigationMailboxFragment messageFragment) {
        this.messageFragment = messageFragment;
        this.messageFragment.setSelectedMailbox(listContext.mailboxId);
        this.messageFragment.setListener(this);
        refreshViews();
    }

    /**
     * Loads the account and asks preferences off the main thread, then shows the status dialog on
     * the UI thread only if that check passes; exceptions on either thread are logged, not thrown.
     * An id of -1 does nothing.
     */
    public final void showAccountStatusDialog(final long accountId) {
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    if (accountId != -1L &&
                            accountId != -1L) {
                        final EmailAccount account = EmailAccount.getAccountById(activity, accountId);
                        if (account != null && MailPreferences.getInstance(activity)
                                .shouldShowStatus(activity, account)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ErrorDialogs.showAccountStatus(activity.getSupportFragmentManager(), account.id);
                                    } catch (Exception e) {
                                        FileLogger.logError(LOG_TAG, e);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logError(LOG_TAG, e);
                }
            }
        });
    }

    public final boolean hasValidAccount() {
        return getAccountId() != -1L;
    }

    /**
     * Also rejects the constant id that switchAccount opens with mailbox -2 instead of an inbox.
     */
    public final boolean isAccountValid() {
        return hasValidAccount() && getAccountId() != 1152921504606846976L;
    }

    /**
     * Shows once: the "ESF" preference is saved before the popup is posted, so later calls find it
     * set. The popup runs from the main handler after the current work, anchored to the
     * search-filter view.
     */
    public void showSearchFilterDiscovery() {
        if (PreferenceHelper.isPreferenceUnset(activity, "ESF")) {
            PreferenceHelper.
                    savePreference(activity, "ESF", true);
            FileLogger.logInfo(LOG_TAG, "Need to show search filter feature discovery");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FileLogger.logInfo(LOG_TAG, "Showing search filter feature discovery");
                    if (actionMenuController != null) {
                        actionMenuController.hideKeyboard(activity);
                    }
                    View anchorView = activity.findViewById(ResourceIds3.action_search_filter);
                    PreferenceHelper.showAnchoredPopup("ESF", activity, anchorView,
                            activity.getString(R.string.feature_discovery_title_email_advanced_search),
                            activity.getString(R.string.feature_discovery_content_email_advanced_search));
                }
            });
        }
    }

    /**
     * With search info present, it reopens the mailbox whose id searchInfo holds with the current
     * conversation-mode preference; in every case the activity then finishes.
     */
    public void openMessageListAndFinish() {
        if (listContext != null && listContext.getSearchInfo() != null) {
            Intent intent = EmailActivity.createMailboxIntent(activity, listContext.accountId,
                    listContext.getSearchInfo().mailboxId, true, MailPreferences.getInstance(activity).isConversationMode());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public boolean hasSearchSupport() {
        return hasListFragment() && getListFragment().hasItems();
    }

    public boolean hasConversationView() {
        return hasConversation() && getConversationFragment().hasItems();
    }

    /**
     * Detaches this page listener and the pager from the fragment before releasing the controller,
     * then clears it so rebuildPagerController creates a new one; it does nothing when there is no
     * controller.
     */
    public final void disposeListController() {
        if (pagerController != null) {
            if (hasPagerFragment() && pagerFragment.getViewPager() != null) {
                pagerFragment.getViewPager().removeOnPageChangeListener(this);
                pagerFragment.detachPager();
            }
            pagerController.release();
            pagerController = null;
        }
    }

    /**
     * Switch the account id for all currently bound views.
     */
    public final void switchAccount(long accountId, boolean forceRefresh) {
        // An account with flag 32 set goes to the invalid-account handler and finishes. Otherwise
        // work happens only for a different account or a forced refresh. Example: switchAccount(7,
        // false) while account 7 is current does nothing. In the switching branch the last-used id
        // is saved and the status check runs even when no inbox was found and Welcome started.
        if (EmailAccount.hasFlag32Set(activity, accountId)) {

            WindowSetup.handleInvalidAccount(activity, accountId);
            activity.finish();
        } else if (accountId != getAccountId() || forceRefresh) {
            if (accountId == 1152921504606846976L) {
                openAccountFolder(accountId, -2L);
            } else {
                // Type 0 is looked up as the account's inbox; -1 means none was found.
                long inbox = Mailbox2.findMailboxIdOfType(activity, accountId, 0);
                if (inbox == -1) {
                    FileLogger.logWarning("Email", "Account " + accountId + " doesn't have Inbox."
                            + "  Redirecting to Welcome...");
                    Welcome.start3(activity, accountId);
                    activity.finish();
                } else {
                    openAccountFolder(accountId, inbox);
                }
            }
            MailPreferences.getInstance(activity).setLastUsedAccountId(accountId);
            showAccountStatusDialog(accountId);
        }
    }

    public final boolean hasListFragment() {
        return listFragment != null;
    }

    public void clearConversationFragment() {
        if (conversationFragment != null) {
            conversationFragment.setCallback(null);
            conversationFragment = null;
        }
    }

    /**
     * Null is ignored, so removeFragment's null guard and this one both keep nulls out of the
     * list.
     */
    public void addInstalledFragment(Fragment fragment) {
        if (fragment != null) {
            installedFragments.add(fragment);
        }
    }


    public void clearListFragment() {
        if (listFragment != null) {
            listFragment.setCallback(null);
            listFragment = null;
        }
    }

    /**
     * Runs only for an active list with data: the selected ids are passed to deleteMessages with
     * false, then the selected and checked sets are cleared.
     */
    public void clearListSelection() {
        MessageListFragment fragment = getActiveListFragment();
        if (fragment != null && fragment.adapter.getDataCount() > 0) {
            fragment.deleteMessages(fragment.adapter.getSelectedIds(), false);
            fragment.adapter.getSelectedIds().clear();
            fragment.adapter.getCheckedIds().clear();
        }
    }

    public final boolean hasPagerFragment() {
        return pagerFragment != null;
    }

    public void clearPagerFragment() {
        if (pagerFragment != null) {
            pagerFragment.setCallbacks(null);
            pagerFragment = null;
        }
    }

    /**
     * Called from the postTitleUpdate runnable.
     */
    public static void invokeUpdateTitle(EmailUiController controller) {
        controller.updateActionBarTitle();
    }

    /**
     * MessagePagerAdapter reads the current controller through this on every call, so pages follow
     * a rebuilt controller.
     */
    public static PagerController pagerControllerOf(EmailUiController controller) {
        return controller.pagerController;
    }

    /**
     * Used by LayoutCallbacks.onPagerChanged.
     */
    public static void invokeSetupPager(EmailUiController controller) {
        controller.setupPager();
    }

    /**
     * Mail events that change mailboxes or report errors refresh the refresh icon and swipe
     * spinners.
     */
    public class RefreshIconListener implements MailController.MailListener {

        /**
         * Stays null until assigned; updateRefreshIcon skips it while it is null or hidden.
         */
        public MenuItem refreshMenuItem;

        @Override
        public void onMailboxError(long accountId, long mailboxId, String status) {
            updateRefreshIcon();
        }

        @Override
        public void onMailboxesChanged(long accountId, long status) {
            updateRefreshIcon();
        }

        /**
         * While refreshing, the visible menu item shows an indeterminate progress view; otherwise
         * the active list stops its swipe spinner and the item's own icon is restored.
         */
        public final void updateRefreshIcon() {
            FileLogger.logDebug(this.getClass().getName(), "updateRefreshIcon");
            if (EmailUiController.this.isRefreshing()) {
                if (refreshMenuItem != null && refreshMenuItem.isVisible()) {
                    refreshMenuItem.setActionView(R.layout.action_bar_indeterminate_progress);
                }
            } else {
                MessageListFragment listFragment = getActiveListFragment();
                FileLogger.logDebug(this.getClass().getName(), "messageListFragment try removeSpinnerForSwipe");
                if (listFragment != null) {
                    FileLogger.logDebug(this.getClass().getName(), "removeSpinnerForSwipe");
                    listFragment.stopRefreshing();
                }
                if (refreshMenuItem != null && refreshMenuItem.isVisible()) {
                    refreshMenuItem.setActionView(null);
                }
            }
        }
    }

    /**
     * Pages come from the current pagerController on every call, so a controller must exist
     * whenever the pager asks for its count or items.
     */
    public class MessagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps message id to the position last given by getItem, so getItemPosition can tell when
         * a message has moved.
         */
        public LongSparseArray<Integer> positionCache = new LongSparseArray<>(4);

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagerControllerOf(EmailUiController.this).getCount();
        }

        /**
         * Example: a message cached at position 2 that the controller now puts at 3 returns 3; one
         * the controller no longer has (-1) returns POSITION_NONE so its page is dropped; a
         * matching position returns POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            MessageViewFragment messageViewFragment = (MessageViewFragment) object;
            long messageId = messageViewFragment.getMessageId();
            int oldPosition = positionCache.get(messageId, PagerAdapter.POSITION_UNCHANGED);
            int position = pagerControllerOf(EmailUiController.this).getPositionOf(messageId);

            if (position == -1) {
                return PagerAdapter.POSITION_NONE;
            } else if (oldPosition != position) {
                return position;
            }

            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Destroying the page at the controller's current position first runs onPageSelected
            // for that position again.
            if (position == pagerControllerOf(EmailUiController.this).getPosition())
                EmailUiController.this.onPageSelected(position);
            super.destroyItem(container, position, object);
        }

        /**
         * The pager reports no selection for the page it opens at: its first primary page is shown.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (hasPagerFragment() && pagerFragment.getCurrentMessageFragment() == null) {
                onPageSelected(position);
            }
        }

        /**
         * Records where each message's page was created so getItemPosition can detect moves.
         */
        @Override
        public Fragment getItem(int position) {
            MessageViewFragment fragment = pagerControllerOf(EmailUiController.this).getFragmentAt(position);
            positionCache.put(fragment.getMessageId(), position);
            return fragment;
        }
    }

    /**
     * Links PagerController to this controller: a refresh request applies the reply auto-advance
     * preference, a layout change updates the view state, and a pager change reruns setupPager
     * only when a pager fragment is installed.
     */
    public class LayoutCallbacks implements PagerController.PaneCallbacks {
        @Override
        public void onRefreshRequested() {
            refreshMenuState();
        }

        @Override
        public void onLayoutChanged() {
            updateViewState();
        }

        @Override
        public void onPagerChanged() {
            if (hasPagerFragment()) {
                invokeSetupPager(EmailUiController.this);
            }
        }
    }
}
