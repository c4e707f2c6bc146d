package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zalrenex.maas360.email.Controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asynchronous task for identifying and preparing a list of mailbox options for where to move messages to.
 */
public class MoveMessagesTask extends AsyncTask<Void, Void, List<MailboxItem>> {
    public static final String TAG = "kX";

    /* Mailbox ID of the messages to move */
    public long     destAccountId;

    /* Retaining the list of all fetched items */
    public List<MailboxItem> items;

    /* Messages to move */
    public long[]   messageIds;

    /* Mailbox that the messages to move are part of */
    public long     sourceMailboxId;

    /* Context */
    public final Activity   activity;

    /* Reference to the listener that's waiting on the list of items to move listener */
    public final MoveResultListener listener;

    /* The account ID for the list of destination mailboxes */
    public long     accountId;

    /**
     * The columns fetched when querying the mailbox info for the list of destinations.
     *
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "_id AS org_mailbox_id",
            "displayName",
            "type",
            "parentKey",
    };

    /**
     * Class for each item in the "move folder" list.
     *
     */
    public static class MoveItem extends MailboxItem {

        /* The order that special items are to be shown on the list */
        public static final int[] typeOrder = { 0, 3, 5, 6, 7 };

        /** Compare types */
        public final int compareType(final int type, final MailboxItem other) {
            // Returns 0 when both have the given type, -1 or 1 when only this or only the other
            // has it, and -2 when neither has it, meaning this type decides nothing.
            if (this.type == type && other.type == type) {
                return 0;
            }

            if (this.type == type) {
                return -1;
            }

            if (other.type == type) {
                return 1;
            }

            return -2;
        }

        @Override
        public int compareTo(final MailboxItem another) {
            final int[] mailboxTypeOrder = typeOrder;
            // Types earlier in typeOrder sort first, and any listed type sorts before unlisted
            // ones. Example: this.type 5 against other.type 3: type 0 gives -2, type 3 gives 1, so
            // this sorts after.
            for (final int element : mailboxTypeOrder) {
                final int c = compareType(element, another);
                if (c != -2) {
                    return c;
                }
            }

            /* otherwise use the default ordering */
            return super.compareTo(another);
        }

    }

    /**
     * Interface for listening to the result of the task.
     *
     */
    public static interface MoveResultListener {
        public void onItemsReady(List<MailboxItem> itemList, long destAccountId, List<MailboxItem> items);
    }


    public MoveMessagesTask(final long[] messageIds, final long sourceMailboxId, final long accountId,
            final Activity activity, final MoveResultListener listener) {
        this.messageIds = messageIds;
        this.sourceMailboxId = sourceMailboxId;
        this.activity = activity;
        this.listener = listener;
        this.accountId = accountId;
    }

    @Override
    public List<MailboxItem> doInBackground(final Void... unused) {
        // -1 marks that no account is chosen yet and is also the failure value checked below; the
        // account passed to the constructor is replaced by the account of the first message.
        accountId = -1;
        destAccountId = -1;
        if (sourceMailboxId > 0) {
            List<Long> filterResult = Controller.filterMessageIds(activity, -1, sourceMailboxId,
                    CollectionUtils.toList(messageIds));
            messageIds = CollectionUtils.toLongArray(filterResult);
        }

        FileLogger.logInfo(TAG, "Showing dialog to move messages: " + Arrays.toString(messageIds));
        for (final long messageId : messageIds) {
            final Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(activity, messageId);
            // Messages that no longer exist are skipped; if none exist, the ids stay -1 and null
            // is returned.
            if (message == null) {
                continue;
            }
            // The first existing message fixes the account and destAccountId; every later one must
            // match both, or a toast is shown and the move is abandoned.
            if (accountId == -1) {
                accountId = message.accountKey;
                destAccountId = message.mailboxKey;
                // destAccountId is looked up as a mailbox id.
                final Mailbox2 mailbox = Mailbox2.getMailboxById(activity, destAccountId);
                if (!mailbox.allowsMove()) {
                    CollectionUtils
                    .showToast(activity, R.string.cannot_move_special_mailboxes_toast);
                    accountId = -1;
                    destAccountId = -1;
                    break;
                }
            } else {
                if (message.accountKey != accountId || message.mailboxKey != destAccountId) {
                    CollectionUtils.showToast(activity,
                            R.string.cannot_move_multiple_accounts_toast);
                    accountId = -1;
                    destAccountId = -1;
                    break;
                }
            }
        }
        if (accountId != -1 && destAccountId != -1) {
            final EmailAccount account = EmailAccount.getAccountById(activity, accountId);
            // queryItems reads accountId and destAccountId, so it must run after the loop above.
            final Cursor c = queryItems();
            final MailboxDrawables drawables = MailboxDrawables.getInstance(activity);
            List<MailboxItem> rootItemList = null;
            // With no matching mailboxes, a toast is shown and rootItemList stays null.
            if (c.moveToFirst()) {
                rootItemList = new ArrayList<MailboxItem>();
                items = new ArrayList<MailboxItem>();
                final List<MailboxItem> nonRootItemList = new ArrayList<MailboxItem>();
                do {
                    final MoveItem item = new MoveItem();
                    // Column indexes follow PROJECTION: 1 is the _id alias, 2 displayName, 3 type
                    // and 4 parentKey; reordering PROJECTION breaks these reads.
                    item.id = c.getLong(1);
                    item.depth = 0;
                    item.parentKey = c.getLong(4);
                    item.type = c.getInt(3);
                    item.account = account;
                    final int boxType = item.type;
                    final long id = item.id;
                    final String displayName = c.getString(2);
                    item.displayName = drawables.getDisplayNameOrDefault(boxType, id,
                            displayName);
                    items.add(item);

                    // A parentKey of -1 marks a top-level mailbox.
                    if (item.parentKey == -1L) {
                        rootItemList.add(item);
                    } else {
                        nonRootItemList.add(item);
                    }
                } while (c.moveToNext());

                // Fills rootItemList with the flattened display order: orphans and expanded
                // children are appended into it.
                nestItems(rootItemList, nonRootItemList);
            } else {
                CollectionUtils.showToast(activity, R.string.no_where_to_move);
            }
            c.close();
            if (items != null) {
                // items keeps every mailbox as a flat sorted list, separate from the nested list
                // returned.
                Collections.sort(items);
            }
            return rootItemList;
        } else {
            FileLogger.logWarning(TAG, "Account: " + accountId,
                    " MailboxId: " + destAccountId);
        }
        return null;
    }

    public Cursor queryItems() {
        // The current mailbox id is bound twice, once to exclude it and once to keep it when it
        // carries flag 2.
        final String mailboxIds = Long.toString(destAccountId);
        return activity.getContentResolver().query(
                Mailbox2.CONTENT_URI,
                PROJECTION,
                // Mailboxes of the account that accept moves, excluding the current mailbox unless it is flagged
                "accountKey=? AND type<64 AND flagVisible=1 AND ((type IN (3,5,6) AND (flags & 2!= 0)) OR (type NOT IN (3,4,5,6) AND (flags & 16 != 0) AND (permissionFlags & 8 = 0) AND (permissionFlags & 4 = 0) AND (_id!=? OR (_id=? AND (flags & 2!= 0)))))",
                new String[] { Long.toString(accountId), mailboxIds, mailboxIds }, null);
    }

    @Override
    public void onPostExecute(final List<MailboxItem> itemList) {
        // Runs on the main thread; itemList and items are null when the selection was invalid or
        // nothing matched.
        listener.onItemsReady(itemList, destAccountId, items);
    }

    /**
     * This method parses the list of move items and sets up the tree view of parents and children items.
     *
     * @param rootItemList The list of items that is initialized and returned to the caller of this method.
     * @param nonRootItemList The list of move items that have a parent key.
     */
    public final void nestItems(final List<MailboxItem> rootItemList,
            final List<MailboxItem> nonRootItemList) {
        // Keys are the item ids boxed as Long.
        final Map<Object, MailboxItem> idToItem = new HashMap<Object, MailboxItem>();

        /* Hash all the root items first */
        for (final MailboxItem item : rootItemList) {
            idToItem.put(item.id, item);
            item.depth = 0;
        }

        /* Put the rest of the items in the hash as well */
        for (final MailboxItem item : nonRootItemList) {
            idToItem.put(item.id, item);
        }

        /* Go through the list of non-root items and add them to the tree in the appropriate
           location */
        for (final MailboxItem item : nonRootItemList) {
            /* Check to find the parent */
            final MailboxItem parent = idToItem.get(item.parentKey);
            // A parent outside the query result makes the item a top-level entry.
            if (parent == null) {
                /* If no parent is found, then this item gets added as a top-level item instead */
                rootItemList.add(item);
            } else {
                /* If the parent of this item exists, we set the parent node's children to include
                   this item */
                if (parent.children == null) {
                    parent.children = new ArrayList<MailboxItem>();
                }
                parent.children.add(item);
                item.parent = parent;
            }
        }

        /* Sort the root items list first */
        Collections.sort(rootItemList);

        /* Sort the move items in each tree node lists of children */
        final Collection<MailboxItem> collection = idToItem.values();
        for (final MailboxItem item : collection) {
            if (item.children != null) {
                // Children are sorted before flattening, so the final list shows them in compareTo
                // order.
                Collections.sort(item.children);
            }
        }

        /* Now we'll expand the items based on the array of collapsed mailboxes */
        final Set<String> collapsedMailboxes = MailPreferences.getPreferences(activity).getStringSet(
                "COLLAPSED_MOVE_MESSAGE_MAILBOX", Collections.<String> emptySet());

        final List<MailboxItem> toExpand = new ArrayList<MailboxItem>();
        toExpand.addAll(rootItemList);
        // Breadth-first walk from the roots: each child gets its parent's depth plus one, and only
        // children of expanded items are visited.
        while (!toExpand.isEmpty()) {
            final MailboxItem item = toExpand.remove(0);
            // Items without children are never expanded.
            if (item.children == null || item.children.isEmpty()) {
                item.expanded = false;
                continue;
            }
            /* Look up the mapped item by the id string to take over its expanded state */
            final MailboxItem originalItem = idToItem.get(Long.toString(item.id));
            boolean curExpanded = originalItem != null ? originalItem.expanded : true;
            // An id string found in the collapsed set keeps the item collapsed, which also hides
            // its whole subtree.
            curExpanded = (!collapsedMailboxes.contains(Long.toString(item.id)) && curExpanded);

            /* Expand this item only if it is not in the collapsed set */
            item.expanded = curExpanded;
            for (final MailboxItem child : item.children) {
                child.depth = item.depth + 1;
                if (item.expanded) {
                    toExpand.add(child);
                }
            }
        }

        /* Finally, expand the root items at the top-level */
        for (int i = 0, size = rootItemList.size(); i < size; i++) {
            /* Only expand the item if it is not empty */
            if (rootItemList.get(i).children == null || rootItemList.get(i).children.isEmpty()) {
                continue;
            }
            if (rootItemList.get(i).expanded) {
                // Inserting the children right after their parent flattens the tree; the loop then
                // reaches the inserted children and inserts theirs too. Example: roots [A, B] with
                // A expanded over [A1, A2] become [A, A1, A2, B].
                rootItemList.addAll(i + 1, rootItemList.get(i).children);
            }
            // The list grows during the loop, so its size is read again.
            size = rootItemList.size();
        }
    }
}
