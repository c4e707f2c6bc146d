/*
 * Loads one account's visible mailboxes off the UI thread and hands a tree of MailboxItem roots to
 * a callback. doInBackground runs two queries, one for user mailboxes (type 1) and one for all
 * other visible types ranked by a CASE order. It builds every row into an item with buildItem and
 * splits the items into roots (parentKey -1) and children. linkChildren then attaches each child
 * to its parent by id, and onPostExecute delivers the roots on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailboxListLoader extends AsyncTask<Void, Void, List<MailboxItem>> {

    public static final String TAG = MailboxListLoader.class.getSimpleName();

    public final Activity activity;
    public long accountId;
    public final ResultCallback callback;

    public static final String[] MAILBOX_PROJECTION = {
            "_id", "_id AS orgMailboxId",
            "displayName", "0 AS rowType", "type",
            "parentKey", "accountKey", "userEnabledAutoSync"
    };

    public MailboxListLoader(long accountId, Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.accountId = accountId;
    }

    @Override
    public List<MailboxItem> doInBackground(Void... params) {
        // An account id of -1 returns null, which onPostExecute passes to the callback unchanged.
        if (accountId == -1L) {
            return null;
        }

        Cursor userMailboxesCursor = null;
        Cursor systemMailboxesCursor = null;

        try {
            String accountIdStr = Long.toString(accountId);

            // 查询用户邮箱夹（type=1）
            userMailboxesCursor = activity.getContentResolver().query(Mailbox2.CONTENT_URI,
                    MAILBOX_PROJECTION, "accountKey=? AND type<64 AND flagVisible=1 AND type=1",
                    new String[]{accountIdStr}, null);

            // 查询其他邮箱夹（type!=1），按类型排序
            systemMailboxesCursor = activity.getContentResolver().query(Mailbox2.CONTENT_URI,
                    MAILBOX_PROJECTION, "accountKey=? AND type<64 AND flagVisible=1 AND type!=1",
                    new String[]{accountIdStr},
                    "CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 4 THEN 2 WHEN 5 THEN 3 WHEN 6 THEN 4 WHEN 7 THEN 5 ELSE 10 END");

            // 创建用户邮箱夹头标记
            final MatrixCursor userMailboxesHeader = new MatrixCursor(MAILBOX_PROJECTION);
            // The header row exists only when there is at least one user mailbox; otherwise the
            // header cursor stays empty and its loop below adds nothing. Its values follow
            // MAILBOX_PROJECTION's column order.
            if (userMailboxesCursor.getCount() > 0) {
                MatrixCursor.RowBuilder rb = userMailboxesHeader.newRow();
                rb.add(0L);                           // _id
                rb.add(0L);                           // org mailbox id
                rb.add(activity.getString(R.string.mailbox_list_user_mailboxes));
                rb.add(1);                            // 1=header row
                rb.add(69);                           // 虚拟mailbox类型
                // A parentKey of -1 puts the header into rootItems, after the system roots and
                // before the user roots.
                rb.add(-1L);                          // parentKey
                rb.add(0L);                           // accountKey
                rb.add(0);
            }

            List<MailboxItem> rootItems = new ArrayList<>();
            List<MailboxItem> mailboxItems = new ArrayList<>();

            // 获取邮箱夹账户的账户记录
            EmailAccount account = EmailAccount.getAccountById(activity, accountId);

            // 处理其他邮箱夹
            while (systemMailboxesCursor.moveToNext()) {
                // The system cursor is already ranked by the query: type 0 first, then 3, 4, 5, 6,
                // 7, and all other types last, so the roots keep that order.
                MailboxItem item = buildItem(account, systemMailboxesCursor);
                if (item.parentKey == -1L) {
                    rootItems.add(item);
                } else {
                    mailboxItems.add(item);
                }
            }

            // 处理用户邮箱夹头标记
            while (userMailboxesHeader.moveToNext()) {
                MailboxItem item = buildItem(account, userMailboxesHeader);
                if (item.parentKey == -1L) {
                    rootItems.add(item);
                } else {
                    mailboxItems.add(item);
                }
            }

            // 处理用户邮箱夹
            List<MailboxItem> userMailboxesList = new ArrayList<>();
            while (userMailboxesCursor.moveToNext()) {
                userMailboxesList.add(buildItem(account, userMailboxesCursor));
            }
            // Only the user mailboxes are sorted here, by MailboxItem's natural ordering.
            Collections.sort(userMailboxesList);

            // 将用户邮箱夹添加到树结构中
            for (MailboxItem item : userMailboxesList) {
                if (item.parentKey == -1L) {
                    rootItems.add(item);
                } else {
                    mailboxItems.add(item);
                }
            }

            // 将子项链接到树结构中
            linkChildren(rootItems, mailboxItems);

            // Only the roots are returned; the children are reached through each parent's children
            // list.
            return rootItems;
        } catch (Exception e) {
            // Any failure is logged and yields an empty list, which the callback can tell apart
            // from the null returned for account -1.
            FileLogger.logError(TAG, e);
            return new ArrayList<>();
        } finally {
            if (userMailboxesCursor != null) userMailboxesCursor.close();
            if (systemMailboxesCursor != null) systemMailboxesCursor.close();
        }
    }

    /**
     * 将子项链接到树结构中
     */
    public final void linkChildren(List<MailboxItem> rootItems, List<MailboxItem> childItems) {
        // Every item is indexed by its id, so a later item with a duplicate id replaces the
        // earlier one. A child whose parentKey matches no id is not linked and is not in
        // rootItems, so it does not appear in the returned tree. Children keep the order of
        // childItems, with system children before the sorted user children.
        Map<Long, MailboxItem> mailboxMap = new HashMap<>();

        // 将根项添加到映射
        for (MailboxItem item : rootItems) {
            mailboxMap.put(item.id, item);
            item.depth = 0; // 根项深度为0
        }

        // 将所有子项添加到映射
        for (MailboxItem item : childItems) {
            mailboxMap.put(item.id, item);
        }

        // 将子项链接到父项
        for (MailboxItem item : childItems) {
            MailboxItem parent = mailboxMap.get(item.parentKey);
            if (parent != null) {
                if (parent.children == null) {
                    parent.children = new ArrayList<>();
                }
                parent.children.add(item);
                item.parent = parent;
            }
        }
    }

    /**
     * 从游标构建邮箱夹项
     */
    public final MailboxItem buildItem(EmailAccount account, Cursor mailboxCursor) {
        MailboxItem item = new MailboxItem();
        // Column 1 is the orgMailboxId alias of _id, so it holds the same value as column 0; the
        // header row supplies 0.
        item.id = mailboxCursor.getLong(1);
        item.depth = 0;
        String mailboxName = mailboxCursor.getString(2);

        MailboxDrawables drawable = MailboxDrawables.getInstance(activity);

        item.parentKey = mailboxCursor.getLong(5);
        item.type = mailboxCursor.getInt(4);
        item.account = account;
        item.accountKey = mailboxCursor.getLong(6);
        item.rowType = mailboxCursor.getInt(3);
        item.displayName = drawable.getDisplayNameOrDefault(item.type, item.id, mailboxName);
        // Only the value 1 in column 7 turns auto sync on; any other value sets both flags to
        // false.
        final boolean useAutosync = (mailboxCursor.getInt(7) == 1);
        item.autoSync = useAutosync;
        item.syncEnabled = useAutosync;

        return item;
    }

    @Override
    public void onPostExecute(List<MailboxItem> result) {
        callback.onLoaded(result);
    }

    public interface ResultCallback {
        void onLoaded(List<MailboxItem> mailboxItems);
    }

}
