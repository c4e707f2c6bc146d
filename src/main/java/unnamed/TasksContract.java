/*
 * Holds the content URIs and column names for a tasks content provider. Each nested class covers
 * one table or path, and only SyncStateColumns derives its URI from the root CONTENT_URI.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.SyncStateContract;

public final class TasksContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.tasks");

    public static final class SyncStateColumns implements SyncStateContract.Columns {
        /**
         * Built by appending "syncstate" to the root, so it follows any change to the root URI.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "syncstate");
    }

    public static final class TaskAccounts implements BaseColumns {
        /**
         * Written as a full string that repeats the root authority, so changing the root does not
         * update this URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.tasks/taskAccounts");
    }

    public static final class TasksFolders implements BaseColumns {
        /**
         * If this array is passed as a query projection, the returned cursor's column indexes
         * follow this order, so reordering shifts any index-based reads.
         */
        public static final String[] COLUMNS = {
                "_id",
                "folder_name",
                "source_id",
                "is_primary",
                "account_id"
        };
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.tasks/tasksFolders");
    }

    public static final class SyncItems implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.tasks/syncItems");
    }

    public static final class Tasks implements BaseColumns {
        /**
         * The same order rule as the folder columns applies here; "_id" comes first, matching the
         * BaseColumns id name.
         */
        public static final String[] COLUMNS = {
                "_id",
                "accountId",
                "mailboxId",
                "body",
                "bodySnippet",
                "bodyType",
                "completedDate",
                "dueDate",
                "importance",
                "isComplete",
                "rrule",
                "startDate",
                "subject",
                "recurrenceType",
                "recurrenceMonthOfYear",
                "recurrenceDayOfMonth",
                "recurrenceWeekOfMonth",
                "recurrenceDayOfWeek",
                "recurrenceStart",
                "reminderAt",
                "reminderSet",
                "folderId"
        };
        public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.tasks/tasks");
    }
}
