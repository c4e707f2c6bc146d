/*
 * Reads columns by name from the current row of a mailbox list cursor, looking up each column
 * index on every call. getDisplayName is the only method that combines reads: the row type decides
 * whether the stored name is returned as is or passed, with the type and orgMailboxId columns, to
 * MailboxDrawables.getDisplayNameOrDefault.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class AccountCursorReader {

    public static String getDisplayName(Context context, Cursor cursor) {
        String displayName = cursor.getString(cursor.getColumnIndex("displayName"));
        // Only rows whose rowType is neither 4 nor 1 go through the lookup. For example, rowType 0
        // is looked up, while rowType 1 or 4 returns the raw displayName column.
        return(!isSpecialRow(cursor))&&(!isMailboxRow(cursor)) ?MailboxDrawables.getInstance(context).getDisplayNameOrDefault(getType(cursor), getOrgMailboxId(cursor), displayName):displayName;
    }

    public static int getFlags(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("flags"));
    }

    public static long getOrgMailboxId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("orgMailboxId"));
    }

    public static int getMessageCount(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("messageCount"));
    }

    public static int getParentKey(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("parentKey"));
    }

    public static int getRowType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("rowType"));
    }

    public static int getType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("type"));
    }

    public static int getUnreadCount(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("unreadCount"));
    }

    /**
     * rowType 1 makes getDisplayName skip the MailboxDrawables lookup.
     */
    public static boolean isMailboxRow(Cursor cursor) {
        return getRowType(cursor) == 1;
    }

    public static boolean isSpecialRow(Cursor cursor) {
        return getRowType(cursor) == 4;
    }

    public static long getAccountKey(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("accountKey"));
    }

    public static int getUserEnabledAutoSync(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("userEnabledAutoSync"));
    }

}
