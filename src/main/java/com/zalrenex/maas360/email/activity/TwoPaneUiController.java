/*
 * Runs the tablet mode of the email activity: the list fragment sits in the left pane of the
 * three-pane layout and a message view in the right pane, each placed by replacePane.
 * handleViewReady has to run before any pane call, because it looks up the layout that supplies
 * every pane id and the show-pane calls. Opening a list, a conversation, a checked message or a
 * message by id ends either in showMessageFragment or in reloadContent, which empties the right
 * pane. Back undoes these steps in reverse order. The inner SearchCallbacks passes the action
 * bar's search events on only while a list or conversation is shown.
 */
package com.zalrenex.maas360.email.activity;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Set;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BaseActivity2;
import unnamed.FileLogger;
import unnamed.MenuResourceIds;
import unnamed.WindowSetup;

/**
 * Controller for the two pane UI mode (tablets): the message list stays in the left pane of the
 * ThreePaneLayout and the opened message is shown beside it in the right pane.
 */
public class TwoPaneUiController extends EmailUiController {

    public TwoPaneUiController(EmailActivity activity) {
        super(activity);
    }

    @Override
    public ActionBarController createMenuController(BaseActivity2 baseActivity) {
        return new ActionBarController(
                baseActivity, baseActivity.getSupportLoaderManager(), baseActivity.getSupportActionBar(),
                new SearchCallbacks());
    }

    @Override
    public void handleViewReady() {
        super.handleViewReady();
        threePaneLayout = (ThreePaneLayout) activity.findViewById(R.id.three_pane);
    }

    @Override
    public void saveState(android.os.Bundle outState) {
        outState.putBoolean("UIControllerBase.onePaneMode", false);
        super.saveState(outState);
    }

    @Override
    public int getPaneCount() {
        return R.layout.email_activity_two_pane;
    }

    /**
     * Whatever fragment the pane holds is replaced, and the transaction is committed through the
     * base class.
     */
    public final void replacePane(int paneId, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(paneId, fragment);
        commitTransaction(transaction);
    }

    /**
     * The message view takes the conversation id that listContext holds at this moment, so callers
     * that change the conversation set it on listContext first.
     */
    public final void showMessageFragment(long messageId) {
        replacePane(threePaneLayout.getRightPaneId(),
                MessageViewParentFragment.newInstance(messageId, listContext.conversationId));
        threePaneLayout.showConversationPane();
    }

    /**
     * The list goes to the left pane; a given message opens beside it.
     */
    @Override
    public void applyListLoad(ListContext listContext, long messageId) {
        FileLogger.logInfo("Email", this + " open " + listContext + " messageId=" + messageId);
        // A conversation list gets the conversation-selection fragment; any other list gets the
        // plain message list.
        MessageListFragment fragment = listContext.isConversation()
                ? ConversationSelectionFragment.newInstance2(listContext)
                : MessageListFragment.newInstance(listContext);
        replacePane(threePaneLayout.getLeftPaneId(), fragment);
        threePaneLayout.setIsSearch(listContext.isSearch());
        // A message id of -1 means no message: reloadContent empties the right pane, which also
        // drops a pager left from the previous list.
        if (messageId != -1) {
            showMessageFragment(messageId);
        } else {
            reloadContent();
        }
    }

    @Override
    public void navigateToMessage(long accountId, long messageId) {
        // When a pager is shown and already holds the message, only its page moves, and the
        // fragment is kept. For example, with pages for ids 9, 7 and 4, id 4 gives position 2 and
        // setCurrentItem(2). An unlisted id gives -1 and falls through to a new message fragment.
        if (hasPagerFragment() && pagerController != null && getPagerFragment().getViewPager() != null) {
            int position = pagerController.getPositionOf(messageId);
            if (position >= 0) {
                getPagerFragment().getViewPager().setCurrentItem(position);
                return;
            }
        }
        showMessageFragment(messageId);
    }

    @Override
    public void onMailboxAction(long accountId, long mailboxId, boolean mailboxChange) {
        // A mailbox change returns early and leaves the drawer open. Otherwise id -10 opens
        // account settings instead of a folder.
        if (mailboxChange) {
            return;
        }
        if (mailboxId == -10) {
            openAccountSettings();
        } else {
            openAccountFolder(accountId, mailboxId);
        }
        activity.closeDrawer();
    }

    /**
     * A conversation opens its messages in the left pane.
     */
    @Override
    public void onMessageUpdated(long conversationId, long messageId, int count, String topic) {
        actionMenuController.hideKeyboard(activity);
        // The list context takes the conversation's id, count, message and topic before any pane
        // changes, so showMessageFragment then passes this conversation id on.
        listContext.conversationId = conversationId;
        listContext.numMessages = count;
        listContext.messageId = messageId;
        listContext.threadTopic = topic;
        // Only a conversation with two or more messages lists them in the left pane. A count of 1,
        // or a list that is not a conversation, opens the message on the right.
        if (listContext.isConversation() && count > 1) {
            replacePane(threePaneLayout.getLeftPaneId(),
                    FolderListFragment.newInstance(activity, listContext, conversationId, count, topic));
        } else {
            showMessageFragment(messageId);
        }
    }

    /**
     * Scope 1 (a draft) opens in the editor; any other message beside the list.
     */
    @Override
    public void onMailboxChecked(long messageId, long mailboxId, long listId, int scope) {
        actionMenuController.hideKeyboard(activity);
        // Scope 1 leaves the panes as they are and opens the editor instead.
        if (scope == 1) {
            MessageCompose.openDraftForEditing(activity, messageId);
        } else {
            showMessageFragment(messageId);
        }
    }

    @Override
    public void onListEmpty() {
        reloadContent();
    }

    /**
     * Empties the right pane.
     */
    @Override
    public void reloadContent() {
        // Only a pager fragment is removed, but the list pane is shown in every case.
        if (hasPagerFragment()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            removeFragment(transaction, getPagerFragment());
            commitTransaction(transaction);
        }
        threePaneLayout.showListPane();
    }

    @Override
    public void reloadList() {
        // With no list open, nothing is synced.
        if (listContext != null) {
            mailController.requestSync(listContext.getMailboxId(), listContext.getMailboxId(), true);
        }
    }

    @Override
    public boolean isRefreshing() {
        return listContext != null && mailController.isSyncing(listContext.getMailboxId());
    }

    @Override
    public void updateViewState() {
        refreshViews();
    }

    /**
     * Back closes the shown message first, then a conversation's messages.
     */
    @Override
    public boolean navigateUp(boolean isBack) {
        // The action bar handles back first, then an open message is closed, and then a
        // conversation's folder list goes back to the list's account folder. Returning false
        // leaves back to the caller.
        if (actionMenuController.handleBack(isBack)) {
            return true;
        }
        if (hasPagerFragment()) {
            reloadContent();
            return true;
        }
        if (hasFolderFragment() && listContext != null) {
            openAccountFolder(listContext.accountId, listContext.getMailboxId());
            return true;
        }
        return false;
    }

    @Override
    public long getAccountId() {
        return listContext != null ? listContext.accountId : -1;
    }

    @Override
    public boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        // The menu exists only while a list, conversation or folder list is shown. The add-widget
        // item is taken out of the inflated list menu.
        if (!hasConversation() && !hasListFragment() && !hasFolderFragment()) {
            return false;
        }
        inflater.inflate(MenuResourceIds.message_list_fragment_option, menu);
        menu.removeItem(unnamed.ResourceIds3.action_add_widget);
        prepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void onDragEnded() {
    }

    @Override
    public void onMessagesPrepared(Set<Long> messageIds) {
    }

    @Override
    public void onRefreshRequested() {
        refreshMenuState();
    }

    @Override
    public void startChat() {
    }

    @Override
    public void onReply() {
        // Reply and reply-all act on the current message and differ only in the boolean flag.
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
    public void onMeetingDetected(long startMillis, String title) {
        WindowSetup.openMeeting(activity, startMillis, title);
    }

    @Override
    public void onLinkSelected(String message) {
    }

    @Override
    public void onContentLoaded() {
    }

    @Override
    public void onContentReady() {
        refreshViews();
    }

    @Override
    public boolean onUrlClicked(String url, boolean fromLink) {
        return WindowSetup.performSearch(activity, url, listContext, getCurrentMessageId(), fromLink);
    }

    @Override
    public void onLoadFailed() {
    }

    public class SearchCallbacks implements ActionBarController.SearchCallback {
        @Override
        public int getSearchState() {
            return 0;
        }

        @Override
        public String getQueryHint() {
            // The hint, like search itself, applies only while a list or conversation is shown;
            // otherwise it is null and a submitted search is ignored.
            return hasListFragment() || hasConversation() ? getSearchActionLabel() : null;
        }

        @Override
        public void search(String query, int filter) {
            if (hasListFragment() || hasConversation()) {
                submitSearch(query, filter);
            }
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
            postTitleUpdate();
        }

        @Override
        public void onTitleClick() {
            // A title tap scrolls the active list to its top, and does nothing when no list
            // fragment is active.
            MessageListFragment fragment = getActiveListFragment();
            if (fragment != null) {
                fragment.scrollToTop();
            }
        }
    }
}
