/*
 * Runs the email activity's single content area, swapping list, conversation, thread and message
 * fragments in and out and keeping the displaced ones on fragmentStack. showFragment looks at the
 * current and the new fragment and then pushes and detaches the current one, removes it, or
 * returns early. popBackStack undoes a push: it reattaches the top fragment and rebuilds
 * listContext from it. navigateUp tries a chain of back handlers before falling back to folder or
 * account navigation. saveState and restoreState carry the stack across recreation under indexed
 * keys, and refreshRequired links onBeforeAction to the next onRefreshRequested.
 */
package com.zalrenex.maas360.email.activity;

import android.appwidget.AppWidgetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Set;
import java.util.Stack;

import unnamed.Account2;
import unnamed.SdkActivator;
import unnamed.AppContext;
import unnamed.BaseActivity2;
import unnamed.CollectionUtils;
import unnamed.ContactPair;
import unnamed.FileLogger;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.activity.FolderListFragment;
import com.zalrenex.maas360.email.activity.ListContext;
import unnamed.MailboxListFragment;
import unnamed.MenuResourceIds;
import unnamed.ResourceIds3;
import unnamed.WindowSetup;

/**
 * Controller for the one pane UI mode. Fragments replaced in the main content area
 * are kept on a back stack so they can be restored on back navigation.
 */
public class OnePaneUiController extends EmailUiController {

    /**
     * Index 0 is the bottom and peek() is the most recently displaced fragment. showFragment
     * removes a MessageViewParentFragment instead of pushing it, and popBackStack throws if the
     * top is not one of its three list types.
     */
    public Stack<Fragment> fragmentStack = new Stack<Fragment>();

    /**
     * Set before an action (delete, move) on the shown message; the next refresh request then
     * moves on as the auto-advance setting says.
     */
    public boolean refreshRequired;

    public OnePaneUiController(EmailActivity activity) {
        super(activity);
    }

    @Override
    public void onBeforeAction() {
        // The flag is set before delegating and is consumed only once, by the next
        // onRefreshRequested.
        refreshRequired = true;
        super.onBeforeAction();
    }

    @Override
    public ActionBarController createMenuController(BaseActivity2 baseActivity) {
        return new ActionBarController(
                baseActivity, baseActivity.getSupportLoaderManager(), baseActivity.getSupportActionBar(),
                new ControllerCallbacks());
    }

    @Override
    public void setListFragment(MessageListFragment listFragment) {
        // disposeListController runs before the base class receives the new fragment.
        disposeListController();
        super.setListFragment(listFragment);
    }

    @Override
    public void setConversationFragment(ConversationSelectionFragment convList) {
        // Same ordering as setListFragment: dispose first, then hand the fragment to the base
        // class.
        disposeListController();
        super.setConversationFragment(convList);
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // The stack is cleared first so that the restored entries replace the stack instead of
        // being appended to it.
        fragmentStack.clear();
        int index = 0;
        Fragment fragment;
        // Reads PREVIOUS_FRAGMENT0, PREVIOUS_FRAGMENT1 and so on, stopping at the first missing
        // key. saveState wrote bottom to top, so pushing in index order rebuilds the same order;
        // with two saved fragments the loop stops at index 2.
        while ((fragment = fragmentManager.getFragment(
                savedState, "UIControllerOnePane.PREVIOUS_FRAGMENT" + index)) != null) {
            fragmentStack.push(fragment);
            index++;
        }
    }

    @Override
    public void saveState(Bundle savedState) {
        // The one-pane marker goes into the bundle before the base class writes its own state.
        savedState.putBoolean("UIControllerBase.onePaneMode", true);
        super.saveState(savedState);
        // Writes elementAt(0) first, so the key index equals the stack position that restoreState
        // pushes back.
        for (int i = 0; i < fragmentStack.size(); i++) {
            fragmentManager.putFragment(
                    savedState, "UIControllerOnePane.PREVIOUS_FRAGMENT" + i, fragmentStack.elementAt(i));
        }
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onContentLoaded() {
    }

    @Override
    public void onContentReady() {
        refreshViews();
    }

    @Override
    public void onLinkSelected(String query) {
    }

    @Override
    public void startChat() {
        // The first parsed sender of the current message supplies both the chat address and the
        // display name.
        ContactPair contacts = ContactPair.parseFirst(Account2.EmailMessage2.getMessageById(activity, getCurrentMessageId()).fromList);
        FileLogger.logInfo(LOG_TAG, "starting chat with: ", contacts.getAddress());
        activity.startActivity(CollectionUtils.createChatIntent(contacts.getAddress(), contacts.getPersonal()));
    }

    @Override
    public boolean onUrlClicked(String query, boolean slowMode) {
        return WindowSetup.performSearch(activity, query, getListContext(), getCurrentMessageId(), slowMode);
    }

    @Override
    public void onReply() {
        MessageCompose.replyToMessage(activity, getCurrentMessageId(), false);
    }

    @Override
    public void onReplyAll() {
        MessageCompose.replyToMessage(activity, getCurrentMessageId(), true);
    }

    @Override
    public void onForward() {
        MessageCompose.forwardMessage(activity, getCurrentMessageId());
    }

    @Override
    public void reloadContent() {
        // There is no separate right pane in this layout, so the request is only logged.
        FileLogger.logError(LOG_TAG, "Trying to clear right pane in one pane layout");
    }

    /**
     * mailboxId is not used; the message replaces the current fragment in the single pane.
     */
    public void onMessageOpen(long messageId, long mailboxId) {
        showMessageFragment(messageId);
    }

    @Override
    public void onRefreshRequested() {
        // Acts only after onBeforeAction set the flag. Clearing it first means repeated refresh
        // requests after one action move on only once.
        if (refreshRequired) {
            refreshRequired = false;
            handleListState();
        }
    }

    @Override
    public void onMessageUpdated(long messageFlags, long settings, int exportResId, String mailboxName) {
        actionMenuController.hideKeyboard(activity);
        FileLogger.logDebug(LOG_TAG, "onConversationOpen");
        // The arguments are stored as they stand: messageFlags as conversationId, settings as
        // messageId, exportResId as the message count and mailboxName as the thread topic.
        listContext.conversationId = messageFlags;
        listContext.numMessages = exportResId;
        listContext.messageId = settings;
        listContext.threadTopic = mailboxName;
        setListContext(listContext);
        // A thread view is shown only for conversation lists with more than one message. For
        // example, a count of 3 opens the thread, while a count of 1 opens the single message from
        // settings directly.
        if (listContext.isConversation() && exportResId > 1) {
            showThreadFragment(listContext, messageFlags, exportResId, mailboxName);
        } else {
            showMessageFragment(settings);
        }
    }

    @Override
    public void onMailboxChecked(long oldConvId, long convId, long folderId, int folderType) {
        actionMenuController.hideKeyboard(activity);
        // numMessages is overwritten with the folder position before either branch runs.
        listContext.numMessages = getFolderPosition();
        // folderType 1 opens the item in compose for editing instead of loading a list.
        if (folderType == 1) {
            MessageCompose.openDraftForEditing(activity, oldConvId);
        } else {
            applyListContext(listContext, oldConvId);
        }
    }

    @Override
    public void onMeetingDetected(long viewType, String type) {
        WindowSetup.openMeeting(activity, viewType, type);
    }

    @Override
    public void applyListLoad(ListContext messageSelection, long messageId) {
        // The log string is built only when the log level is not 1000.
        if (FileLogger.getLogLevel() != 1000) {
            FileLogger.logInfo("Email", this + " open " + messageSelection + " messageId=" + messageId);
        }
        // Any id other than -1 opens that message directly and skips the list.
        if (messageId != -1) {
            showMessageFragment(messageId);
            return;
        }
        if (messageSelection.isConversation()) {
            MessageListFragment fragment = ConversationSelectionFragment.newInstance2(messageSelection);
            // Carries the folder fragment's selected message into the new conversation list, or -1
            // when no folder fragment is shown.
            fragment.setSelectedMessageId(hasFolderFragment() ? getFolderFragment().selectedMessageId : -1);
            showFragment(fragment);
        } else {
            showFragment(MessageListFragment.newInstance(messageSelection));
        }
    }

    @Override
    public void onListEmpty() {
        // Pops if the stack allows it (isBack true, so the agent is never opened here). Otherwise,
        // from a thread view, it returns to the folder; in any other case nothing happens.
        if (shouldPopBackStack(true)) {
            popBackStack();
        } else if (hasFolderFragment()) {
            FileLogger.logDebug("Email", this + " Back: Conversation view -> Conversation List");
            openAccountFolder(listContext.accountId, listContext.getMailboxId());
        }
    }

    @Override
    public void reloadList() {
        // No sync is requested without an active conversation: a valid account, no pager, and
        // either a conversation fragment or a positive mailbox id.
        if (!hasActiveConversation()) {
            return;
        }
        // Both branches pass the listContext mailbox id, because getConversationId returns that id
        // while listContext is set. The branches differ in the final flag and in the -1 fallback.
        if (!hasListFragment() && !hasConversation()) {
            mailController.requestSync(getListContext().getMailboxId(), getListContext().getMailboxId(), false);
        } else {
            mailController.requestSync(getConversationId(), getListContext().getMailboxId(), true);
        }
    }

    @Override
    public void updateViewState() {
        refreshViews();
    }

    @Override
    public void onMessagesPrepared(Set<Long> messageIds) {
    }

    /**
     * True only when a list or conversation fragment exists and reports itself standalone. The
     * list fragment is checked first when both exist.
     */
    public final boolean isDetailFragmentVisible() {
        boolean hasList = hasListFragment();
        boolean hasConversation = hasConversation();
        if (!hasList && !hasConversation) {
            return false;
        }
        return hasList ? getListFragment().isStandalone() :
                getConversationFragment().isStandalone();
    }

    @Override
    public boolean isRefreshing() {
        if (!hasActiveConversation()) {
            return false;
        }
        // Chooses the id the same way reloadList does, so the reported state matches the sync that
        // was requested.
        if (!hasListFragment() && !hasConversation()) {
            return mailController.isSyncing(getListContext().getMailboxId());
        }
        return mailController.isSyncing(getConversationId());
    }

    @Override
    public void onDragEnded() {
    }

    @Override
    public long getAccountId() {
        // Prefers the list context's account, falls back to the message fragment, and returns -1
        // when neither is available.
        if (listContext != null) {
            return listContext.accountId;
        } else if (hasMessageFragment()) {
            return getMessageFragment().getAccountId();
        }
        return -1;
    }

    /**
     * Checks in the order list, pager, conversation, folder, and the first one present wins.
     * Returns null when none is shown; showFragment and popBackStack use this as the fragment to
     * replace.
     */
    public final Fragment getCurrentFragment() {
        if (hasListFragment()) {
            return getListFragment();
        } else if (hasPagerFragment()) {
            return getPagerFragment();
        } else if (hasConversation()) {
            return getConversationFragment();
        } else if (hasFolderFragment()) {
            return getFolderFragment();
        }
        return null;
    }

    public final void showThreadFragment(
            ListContext message, long messageId, int threadIndex, String currentMessageId) {
        showFragment(FolderListFragment.newInstance(activity, message, messageId, threadIndex, currentMessageId));
    }

    private long getConversationId() {
        // Despite its name this returns the list context's mailbox id, or -1 when listContext is
        // null.
        return listContext != null ? listContext.getMailboxId() : -1;
    }

    public boolean hasActiveConversation() {
        // Requires a valid account and no message pager, and then either a conversation fragment
        // or a mailbox id above 0.
        return isAccountValid() && !hasPagerFragment() &&
                (hasConversation() || listContext.getMailboxId() > 0);
    }

    /**
     * The pager moves to the message when it holds it; otherwise the message opens in a new
     * pager.
     */
    @Override
    public void navigateToMessage(long accountId, long messageId) {
        // The null checks guard the controller and the view pager. A negative position means the
        // pager does not hold the message, so control falls through to a fresh message fragment.
        if (hasPagerFragment() && pagerController != null && getPagerFragment().getViewPager() != null) {
            int position = pagerController.getPositionOf(messageId);
            if (position >= 0) {
                getPagerFragment().getViewPager().setCurrentItem(position);
                return;
            }
        }
        showMessageFragment(messageId);
    }

    public final void showMessageFragment(long messageId) {
        // The message fragment takes listContext.conversationId, so listContext must be set before
        // this call.
        showFragment(MessageViewParentFragment.newInstance(messageId, listContext.conversationId));
    }

    /**
     * Decides whether back pops fragmentStack. isBack is false for up navigation. When nothing
     * can be popped, it then opens the agent: always if a detail fragment is visible, and
     * otherwise only if no fragment is shown at all.
     */
    public final boolean shouldPopBackStack(boolean isBack) {
        // A standalone detail fragment never pops, whatever the stack holds.
        if (isDetailFragmentVisible()) {
            if (!isBack) {
                SdkActivator.openMaaSAppWithContainerKey(activity);
            }
            return false;
        }
        if (fragmentStack.size() == 0) {
            if (!isBack) {
                // For up navigation with an empty stack, the agent opens only if no fragment of
                // any of the four kinds is shown.
                if (!hasFolderFragment() && !hasPagerFragment() && !hasConversation() && !hasListFragment()) {
                    SdkActivator.openMaaSAppWithContainerKey(activity);
                }
            }
            return false;
        }
        if (fragmentStack.peek() instanceof MessageViewFragment) {
            throw new IllegalStateException("Message view should never be in backstack");
        }
        // Without a current fragment there is nothing to remove, so no pop happens.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return false;
        }
        // Pops in every case except one: the top is a non-standalone MessageListFragment and the
        // current fragment is a MailboxListFragment. If the top is not a MessageListFragment, or
        // it is standalone, the pop goes ahead.
        return !(fragmentStack.peek() instanceof MessageListFragment) ||
                ((MessageListFragment) fragmentStack.peek()).isStandalone() ||
                !(currentFragment instanceof MailboxListFragment);
    }

    @Override
    public boolean navigateUp(boolean isBack) {
        FileLogger.logDebug("Email", this + " onBackPressed: " + isBack);
        // Views are refreshed before any handler decides, so the checks below see current state.
        refreshViews();
        Fragment currentFragment = getCurrentFragment();
        // Each handler in turn returns true when it consumes the event. A message view with its
        // own history goes back inside itself first.
        if (currentFragment instanceof MessageViewParentFragment) {
            MessageViewParentFragment messageViewFragment = (MessageViewParentFragment) currentFragment;
            if (messageViewFragment.canGoBack()) {
                messageViewFragment.goBack();
                return true;
            }
        }
        if (currentFragment instanceof FolderListFragment) {
            MessageListFragment folderListFragment = (FolderListFragment) currentFragment;
            // A thread list with a selection calls refreshAdapter and consumes the event instead
            // of leaving the thread.
            if (folderListFragment.adapter.hasSelection()) {
                folderListFragment.refreshAdapter();
                return true;
            }
        }
        // The action bar controller gets the next chance to consume the event before the stack is
        // considered.
        if (actionMenuController.handleBack(isBack)) {
            return true;
        }
        if (shouldPopBackStack(isBack)) {
            FileLogger.logDebug("Email", this + " Back: Popping from back stack");
            popBackStack();
            return true;
        } else if (hasPagerFragment()) {
            FileLogger.logDebug("Email", this + " Back: Message view -> Message List");
            if (listContext.isConversation() && listContext.conversationId != -1) {
                showFragment(FolderListFragment.newInstance(activity, listContext,
                        listContext.conversationId, listContext.numMessages, listContext.threadTopic));
                return true;
            }
            if (listContext.isSearch() && listContext.getSearchInfo() != null) {
                activity.startActivity(EmailActivity.createSearchIntent(activity, listContext.accountId, listContext.getSearchInfo().mailboxId,
                        listContext.getSearchInfo().query, listContext.getSearchInfo().columnKey));
            } else {
                openAccountFolder(listContext.accountId, listContext.getMailboxId());
            }
            return true;
        } else if (hasFolderFragment()) {
            FileLogger.logDebug("Email", this + " Back: Conversation view -> Conversation List");
            openAccountFolder(listContext.accountId, listContext.getMailboxId());
            return true;
        } else if (hasListFragment() && !isDetailFragmentVisible()) {
            switchAccount(listContext.accountId, true);
            return true;
        } else if (hasConversation() && !isDetailFragmentVisible()) {
            switchAccount(listContext.accountId, true);
            return true;
        }
        // Returning false leaves back handling to the caller.
        return false;
    }

    public final void popBackStack() {
        // An empty stack is a no-op, so callers need not check first.
        if (fragmentStack.size() == 0) {
            return;
        }
        Fragment newFragment = fragmentStack.peek();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment currentFragment = getCurrentFragment();
        FileLogger.logInfo("Email", this + " backstack: [pop] " + currentFragment + " -> " +
                newFragment);
        // The current fragment is removed, not detached, so popping discards it.
        removeFragment(transaction, currentFragment);
        boolean unlockDrawer = true;
        // Popping to a mailbox list clears listContext and leaves the drawer lock mode unchanged.
        // The other list types rebuild listContext from the fragment being restored.
        if (newFragment instanceof MailboxListFragment) {
            setListContext(null);
            unlockDrawer = false;
        } else if (newFragment instanceof ConversationSelectionFragment) {
            ListContext messageSelection = ((ConversationSelectionFragment) newFragment).getListContext();
            // conversationId is set to -1 before storing, so no thread counts as open after
            // returning to the conversation list.
            messageSelection.conversationId = -1;
            setListContext(messageSelection);
        } else if (newFragment instanceof MessageListFragment) {
            setListContext(((MessageListFragment) newFragment).getListContext());
        } else {
            throw new IllegalStateException("Message view should never be in backstack");
        }
        // The mailbox selection is updated only when listContext is set, which excludes the
        // mailbox-list case above.
        if (listContext != null) {
            getMessageFragment().setSelectedMailbox(listContext.getMailboxId());
        }
        if (unlockDrawer) {
            activity.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        transaction.attach(newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // The entry is popped only after the transaction is fully built, and the commit comes
        // last.
        fragmentStack.pop();
        commitTransaction(transaction);
    }

    public final void showFragment(Fragment newFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment currentFragment = getCurrentFragment();
        // Stack handling is skipped when a message view replaces a message view, or when a thread
        // view is current and the stack is empty. In both cases the code goes straight to the
        // replace below and pushes nothing.
        if ((!(currentFragment instanceof MessageViewParentFragment) ||
                !(newFragment instanceof MessageViewParentFragment)) &&
                (!(currentFragment instanceof FolderListFragment) ||
                        fragmentStack.size() != 0)) {
            boolean isListFragment = newFragment instanceof MessageListFragment;
            // List and conversation-selection fragments rebuild the navigation drawer for the list
            // context's account and mailbox, so listContext must be non-null here.
            if (isListFragment || newFragment instanceof ConversationSelectionFragment) {
                NavigationMailboxFragment f = NavigationMailboxFragment.newInstance(
                        listContext.accountId, listContext.getMailboxId(), true);
                transaction.replace(ResourceIds3.navigation_drawer, f);
                activity.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            FileLogger.logInfo("Email", this + " showFragment backstack: [push] " + getCurrentFragment() + " -> " +
                    newFragment);

            if (currentFragment != null) {
                // Message views are removed rather than pushed, which keeps them off the stack.
                if (currentFragment instanceof MessageViewParentFragment) {
                    FileLogger.logDebug("Email", this + " showFragment: removing " + currentFragment);
                    transaction.remove(currentFragment);
                } else if (isListFragment &&
                        !(newFragment instanceof FolderListFragment) &&
                        currentFragment instanceof MessageListFragment &&
                        !(currentFragment instanceof FolderListFragment)) {
                    // Reached only when both fragments are plain lists and neither is a thread
                    // view; it compares their list ids and view types.
                    MessageListFragment newListFragment = (MessageListFragment) newFragment;
                    long newMailboxId = newListFragment.getListId();
                    long newFolderId = newListFragment.getListContext().getViewType();
                    MessageListFragment currentListFragment = (MessageListFragment) currentFragment;
                    long currentMailboxId = currentListFragment.getListId();
                    long currentFolderId = currentListFragment.getListContext().getViewType();
                    boolean identicalClass = newFragment.getClass().equals(currentFragment.getClass());
                    // The same list id in the same class means the list is already shown, so it
                    // returns without committing and the transaction is dropped. The same id in a
                    // different class removes the current fragment without stacking it.
                    if (newMailboxId == currentMailboxId) {
                        if (identicalClass) {
                            FileLogger.logDebug("Email",
                                    this + " showFragment: mailbox already loaded: " + currentFragment);
                            return;
                        }
                        transaction.remove(currentFragment);
                    } else if (newFolderId == 0) {
                        FileLogger.logDebug("Email", this + " showFragment: loading inbox while in subfolder");
                        if (fragmentStack.size() != 0) {
                            navigateUp(true);
                            return;
                        } else {
                            removeFragment(transaction, currentFragment);
                        }
                    } else if (currentFolderId != 0) {
                        removeFragment(transaction, currentFragment);
                    } else {
                        // Only a current list of view type 0 is kept. For example, current type 0
                        // and new type 5 pushes the current list, while current 5 and new 7
                        // removes it.
                        fragmentStack.push(currentFragment);
                        FileLogger.logDebug("Email",
                                this + " showFragment: pushing to backstack and detaching " + currentFragment);
                        transaction.detach(currentFragment);
                    }
                } else {
                    // Every other current fragment that is not a message view is pushed and
                    // detached, so back can return to it.
                    fragmentStack.push(currentFragment);
                    FileLogger.logDebug("Email",
                            this + " showFragment: pushing to backstack and detaching " + currentFragment);
                    transaction.detach(currentFragment);
                }
            }
        }

        FileLogger.logDebug("Email", this + " showFragment: replacing with " + newFragment);
        // The replace runs last, after any push, detach or remove on the same transaction.
        transaction.replace(ResourceIds3.fragment_placeholder, newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        commitTransaction(transaction);
    }

    @Override
    public int getPaneCount() {
        // Returns the one-pane layout resource id.
        return R.layout.email_activity_one_pane;
    }

    @Override
    public void onMailboxAction(long switchId, long action, boolean showAll) {
        // Requests with showAll set are ignored entirely, and the drawer stays open.
        if (showAll) {
            return;
        }
        // An action of -10 opens account settings; any other value is used as the folder id. The
        // drawer is closed in both cases.
        if (action == -10) {
            openAccountSettings();
        } else {
            openAccountFolder(switchId, action);
        }
        activity.closeDrawer();
    }

    @Override
    public boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        // While a pager is shown, the menu is left untouched but reported as handled.
        if (hasPagerFragment()) {
            return true;
        }
        if (!hasConversation() && !hasListFragment() && !hasFolderFragment()) {
            return false;
        }
        inflater.inflate(MenuResourceIds.message_list_fragment_option, menu);
        // The widget item survives only on Android O and later, for lists that are neither virtual
        // nor search, and only if the widget manager is missing or supports pin requests.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || listContext.isVirtual() || listContext.isSearch()) {
            menu.removeItem(ResourceIds3.action_add_widget);
        } else {
            AppWidgetManager appWidgetManager = AppContext
                    .getInstance().getSystemService(AppWidgetManager.class);
            if (appWidgetManager != null && !appWidgetManager.isRequestPinAppWidgetSupported()) {
                menu.removeItem(ResourceIds3.action_add_widget);
            }
        }
        prepareOptionsMenu(menu);
        if (listContext.isSearch()) {
            showSearchFilterDiscovery();
        }
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    private class ControllerCallbacks implements ActionBarController.SearchCallback {

        @Override
        public int getSearchState() {
            // Reports 1 while a pager is shown and 0 otherwise.
            return hasPagerFragment() ? 1 : 0;
        }

        @Override
        public String getQueryHint() {
            // Only list and conversation views get a query hint; every other view gets null.
            return hasListFragment() || hasConversation() ? getSearchActionLabel() : null;
        }

        @Override
        public void search(String query, int filter) {
            if (!hasListFragment() && !hasConversation()) {
                return;
            }
            submitSearch(query, filter);
        }

        @Override
        public void onSearchClosed() {
            onHomeRequested();
        }

        @Override
        public void onSearchOpened() {
            launchConversation();
        }

        @Override
        public void onSearchRefresh() {
            // The title refresh is posted only when a list or conversation fragment is shown, the
            // same guard that search uses.
            if (!hasListFragment() && !hasConversation()) {
                return;
            }
            OnePaneUiController.this.postTitleUpdate();
        }

        @Override
        public void onTitleClick() {
            // Scrolls the first view present, in the order list, conversation, folder, then pager.
            if (hasListFragment()) {
                getListFragment().scrollToTop();
            } else if (hasConversation()) {
                getConversationFragment().scrollToTop();
            } else if (hasFolderFragment()) {
                getFolderFragment().scrollToTop();
            } else if (hasPagerFragment()) {
                getPagerFragment().onTitleClick();
            }
        }
    }
}
