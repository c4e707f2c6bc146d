/*
 * Shows a message list in conversation mode and applies delete, move, read and flag actions to
 * sets of selected conversation ids. A delete stores the ids in pendingConversationIds and a
 * Runnable in pendingAction2. When confirmation is needed, a dialog is shown and the runnable runs
 * only in onConfirmed; otherwise it runs at once. The pending ids are saved to the instance bundle
 * and restored together with a rebuilt runnable. Deletes reach the controller on a background
 * executor, followed by an activity refresh.
 */
package com.zalrenex.maas360.email.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import unnamed.AbstractEntry;
import unnamed.MailPreferences;
import unnamed.BackgroundExecutor;
import unnamed.CollectionUtils;
import unnamed.ConversationListAdapter;
import unnamed.FileLogger;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.activity.ListContext;
import unnamed.MoveMailFragment;
import unnamed.PluralIds2;
import unnamed.WindowSetup;

public class ConversationSelectionFragment extends MessageListFragment {

    /**
     * Bundle key for the conversation ids awaiting delete confirmation; written only when that set
     * is non-empty.
     */
    public static final String BUNDLE_KEY_DELETE_CONFIRMATION_SET = ConversationSelectionFragment.class
            .getSimpleName() + ".BUNDLE_KEY_IS_DELETE_CONFIRMATION_SET";

    public static final String TAG3 = "c";

    // to store the runnable which needs to run after user delete confirmation
    public Runnable pendingAction2 = null;
    /**
     * Ids to delete once confirmed, or null when nothing is pending; the pending runnable reads
     * this when it runs and sets it back to null.
     */
    public Set<Long> pendingConversationIds = null;

    private Set<Long> getPendingConversationIds() {
        return pendingConversationIds;
    }

    private void setPendingConversationIds(Set<Long> pendingConversationIds) {
        this.pendingConversationIds = pendingConversationIds;
    }

    /**
     * Create a new fragment to show a message list.
     *
     * @param listContext The context specifying this message list
     * @return A new ConversationSelectionFragment instance.
     */
    public static ConversationSelectionFragment newInstance2(final ListContext listContext) {
        final ConversationSelectionFragment instance = new ConversationSelectionFragment();
        final Bundle args = new Bundle();
        args.putParcelable("listContext", listContext);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCancelled() {
        // Dropping the runnable makes a later onConfirmed do nothing; the adapter is refreshed to
        // redraw the list.
        pendingAction2 = null;
        refreshAdapter();
    }

    @Override
    public void moveMessages(final long taskTag, final long[] ids) {
        // Reports the ids to the callback before completing the move for this fragment's mailbox
        // and list.
        callback.onMessagesPrepared(CollectionUtils.toLongSet(ids));
        WindowSetup.completeMove(activity, taskTag, getMailboxId(), getListId(), ids);
        refreshAdapter();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built with the list options of this fragment's ListContext and switched
        // into conversation mode right away.
        adapter = new ConversationListAdapter(activity, this, false, callback, getListContext().getOptions());
        ((ConversationListAdapter) adapter).setConversationMode(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Clears the selected id before the superclass resume runs.
        getListContext().setSelectedId(-1L);
        super.onResume();
    }

    @Override
    public void restoreInstanceState(final Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        final long[] stateSet
                = savedInstanceState.getLongArray(BUNDLE_KEY_DELETE_CONFIRMATION_SET);
        // A missing key gives null. Only a non-empty array rebuilds the pending ids and the
        // runnable, so a confirmation outstanding before recreation still deletes the same
        // conversations when onConfirmed arrives.
        if ((stateSet != null) && (stateSet.length > 0)) {
            pendingConversationIds = new HashSet<Long>();
            for (long id : stateSet) {
                pendingConversationIds.add(id);
            }

            pendingAction2 = createPendingActionRunnable();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mirrors the restore check: a null or empty set is not saved.
        if (pendingConversationIds != null && !pendingConversationIds.isEmpty()) {
            final long[] convIds = CollectionUtils.toLongArray(pendingConversationIds);
            outState.putLongArray(BUNDLE_KEY_DELETE_CONFIRMATION_SET, convIds);
        }
    }

    /**
     * To handle the runnable called after user delete confirmation. It takes the pending conversation id set
     * and performs the deleteMessagesAndRefresh action.
     * @return runnable to be run
     */
    public final Runnable createPendingActionRunnable() {
        // The runnable reads the ids through the getter when it runs, not when it is built. It
        // deletes whatever set is current then and always clears it afterwards.
        return new Runnable() {
            @Override
            public void run() {
                // handle the delete confirmation for the pending delete messages
                if (getPendingConversationIds() != null && getPendingConversationIds().size() > 0) {
                    deleteMessagesPlain(CollectionUtils.toLongArray(getPendingConversationIds()));
                }
                setPendingConversationIds(null);
            }
        };
    }

    @Override
    public void onConfirmed() {
        // Acts only when a delete is pending: it runs the delete once and drops it, so a repeated
        // confirmation does nothing, then refreshes.
        if (pendingAction2 != null) {
            pendingAction2.run();
            pendingAction2 = null;
            refreshAdapter();
        }
    }

    /**
     * Deletes the selected conversations. When {@code confirmBeforeDeleteMessage} is set and
     * confirmation is enabled in the preferences, a confirmation dialog is shown first.
     * @param   conversationSet Set containing selected conversation
     * @param   confirmBeforeDeleteMessage whether a confirmation may be asked for
     */
    @Override
    public void deleteMessages(final Set<Long> conversationSet, final boolean confirmBeforeDeleteMessage) {
        // Copies the input so later changes to the caller's set do not alter what gets deleted.
        pendingConversationIds = new HashSet<Long>();
        pendingConversationIds.addAll(conversationSet);
        // if there are no conversation selected then do nothing.
        if (pendingConversationIds.isEmpty()) {
            return;
        }
        // The preference defaults to true, so confirmation is asked for unless it has been turned
        // off.
        boolean shouldConfirm = MailPreferences.getPreferences(activity)
                .getBoolean("confirm_on_delete_messages", true);
        // If confirmation is requested and enabled, ask for it
        if (confirmBeforeDeleteMessage && shouldConfirm) {
            final String confirmationTitle = getString(R.string.confirm_delete);
            final int size = pendingConversationIds.size();
            // size serves as both the plural quantity and the format argument; for 3
            // conversations, the plural text for 3 is used with 3 inserted.
            final String confirmationText = getResources().getQuantityString(
                    PluralIds2.confirm_delete_selection_conversation, size, size);

            final ConfirmationDialog dialog = ConfirmationDialog
                    .newInstance(confirmationTitle, confirmationText, this);

            dialog.showDialog(getFragmentManager(), "conversationConfiramtionTag");
            // The delete now waits for onConfirmed, and onCancelled drops it.
            pendingAction2 = createPendingActionRunnable();
        } else {
            // No confirmation: the runnable is built and run at once.
            createPendingActionRunnable().run();
        }
    }

    @Override
    public void openMoveDialog(final Set<Long> conversationSet) {
        // A null or empty set only logs a warning.
        if (conversationSet != null && conversationSet.size() > 0) {
            MoveMailFragment
                    .newInstance(CollectionUtils.toLongArray(conversationSet),
                            getListId(), this)
                    .show(getFragmentManager(), "moveDialog");
        } else {
            FileLogger.logWarning(TAG3, "Attempted to open move dialog with no conversations specified");
        }
    }

    @Override
    public void removeDeletedMessage(final long conversationId) {
        // Unlike deleteMessagesPlain, this calls the controller directly on the calling thread,
        // with no refresh stop or activity refresh.
        controller.deleteMessages(getMailboxId(), getListId(), new long[] {conversationId});
    }

    @Override
    public void onSelectionsCleared(final long[] conversationIds) {
        // The same direct controller delete as removeDeletedMessage, for several ids at once.
        controller.deleteMessages(getMailboxId(), getListId(), conversationIds);
    }

    @Override
    public void deleteMessagesPlain(final long[] conversationIds) {
        // Null or empty input throws; the pending runnable only calls this with a non-empty set.
        if (conversationIds == null || conversationIds.length == 0) {
            throw new IllegalArgumentException();
        }

        // On a background thread, refreshing is stopped, the conversations are deleted, and then
        // an activity refresh is posted, in that order.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                stopRefreshingInternal();
                controller.deleteMessages(getMailboxId(), getListId(), conversationIds);
                postActivityRefresh();
            }
        });

    }

    @Override
    public void toggleRead(final Set<Long> conversationSet) {
        // The runnable is built and run immediately. matches gives applyToSelected each entry's
        // state from isExpanded, and apply writes the read state through the controller.
        final Runnable toggleAction = new Runnable() {
            @Override
            public void run() {
                applyToSelected(conversationSet, new MessageToggle() {
                    @Override
                    public boolean matches(final AbstractEntry c) {
                        return c.isExpanded();
                    }

                    @Override
                    public void apply(final long id, final boolean value) {
                        controller.setMessageRead(id, value);
                    }
                });
            }
        };
        toggleAction.run();
    }

    @Override
    public void toggleFlagged(final Set<Long> conversationSet) {
        // Same pattern as toggleRead: isSelected supplies each entry's state, and apply sets the
        // favorite flag through the controller.
        final Runnable toggleAction = new Runnable() {
            @Override
            public void run() {
                applyToSelected(conversationSet, new MessageToggle() {
                    @Override
                    public boolean matches(final AbstractEntry c) {
                        return c.isSelected();
                    }

                    @Override
                    public void apply(final long id, final boolean value) {
                        controller.setMessageFavorite(id, value);
                    }
                });
            }
        };
        toggleAction.run();
    }

}
