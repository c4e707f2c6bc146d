/*
 * Keeps one shared helper for the encrypted tasks database. On first creation, onCreate runs
 * bootstrap: the schema manager creates its own tables first, then the task tables, indexes and
 * delete triggers are added, the folder delete flag is appended and the key status is updated.
 * Each time the database opens, onOpen hands it to the schema manager and turns on recursive
 * triggers. onUpgrade takes any version below 503 to 503 by adding the same delete flag, and
 * throws if that does not end at the version asked for.
 */
package unnamed;

import android.content.Context;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * SQLCipher-backed tasks database at schema version 503, shared through one lazily created
 * instance. Its tables follow the notes database: accounts, folders, the items and the
 * SyncItems log of local changes, plus the sync state kept by the schema manager.
 */
public class TasksDatabaseHelper extends EncryptedDatabaseHelper {
    /**
     * Set only inside getInstance, under the class lock; code reading the field directly sees null
     * until the first call.
     */
    public static TasksDatabaseHelper INSTANCE;
    private static final String TAG = "TasksDatabaseHelper";
    public final SchemaManager schemaManager;

    public TasksDatabaseHelper(Context context) {
        super(context, "tasks.db", 503);
        FileLogger.logInfo(TAG, "Creating TasksDatabaseHelper");
        // Made here so the schema manager exists before onCreate or onOpen can run, both of which
        // use it.
        this.schemaManager = new SchemaManager();
    }

    /**
     * The context passed on the first call is the one the instance keeps.
     */
    public static synchronized TasksDatabaseHelper getInstance(final Context context) {
        // The method is synchronized, so two threads calling at once still get one helper and one
        // database.
        if (TasksDatabaseHelper.INSTANCE == null) {
            TasksDatabaseHelper.INSTANCE = new TasksDatabaseHelper(context);
        }
        return TasksDatabaseHelper.INSTANCE;
    }

    /**
     * Shared by bootstrap and onUpgrade, so new and upgraded databases get is_deleted the same
     * way; ALTER TABLE fails if the column is already there, so it must run once per database.
     */
    private void upgradeFoldersTable(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE TasksFolders ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0");
    }

    private void bootstrap(final SQLiteDatabase sqLiteDatabase) {
        FileLogger.logInfo(TAG, "Bootstrapping database");
        this.schemaManager.create(sqLiteDatabase);
        sqLiteDatabase.execSQL("CREATE TABLE TaskAccounts (_id INTEGER PRIMARY KEY,accountName TEXT,accountType TEXT,displayName TEXT,color INTEGER,visible INTEGER NOT NULL DEFAULT 1);");
        // alarmState: 0 scheduled, 1 due, 2 notified, 3 off. alarmTime is when a scheduled alarm
        // is due; the provider takes reminderAt when it is not set.
        sqLiteDatabase.execSQL("CREATE TABLE Tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,accountId INTEGER REFERENCES TaskAccounts(_id) ON DELETE CASCADE,mailboxId INTEGER,syncServerId TEXT,subject TEXT,body TEXT,bodyType INTEGER,bodySnippet TEXT,startDate INTEGER,dueDate INTEGER,completedDate INTEGER,isComplete INTEGER NOT NULL DEFAULT 0,importance INTEGER NOT NULL DEFAULT 1,sensitivity INTEGER,rrule TEXT,recurrenceType INTEGER,recurrenceStart INTEGER,recurrenceUntil INTEGER,recurrenceOcurrences INTEGER,recurrenceInterval INTEGER,recurrenceDayOfWeek INTEGER,recurrenceDayOfMonth INTEGER,recurrenceWeekOfMonth INTEGER,recurrenceMonthOfYear INTEGER,recurrenceRegenerate INTEGER,recurrenceDeadOccur INTEGER,reminderAt INTEGER,reminderSet INTEGER NOT NULL DEFAULT 0,alarmState INTEGER NOT NULL DEFAULT 3,alarmTime INTEGER, folderId INTEGER REFERENCES TasksFolders(_id) );");
        sqLiteDatabase.execSQL("CREATE INDEX TasksSyncAccountAndIdIndex ON Tasks (accountId, syncServerId);");
        sqLiteDatabase.execSQL("CREATE INDEX tasks_folder_id_index ON Tasks (folderId);");
        sqLiteDatabase.execSQL("CREATE TABLE SyncItems (_id INTEGER PRIMARY KEY AUTOINCREMENT,accountId INTEGER,mailboxId INTEGER,itemId INTEGER,syncId TEXT,isDeleted INTEGER, touchCount INTEGER, timeStamp INTEGER, countFailed INTEGER );");
        // Allows at most one SyncItems row per account, mailbox and item, so a second plain insert
        // of the same triple fails.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX SyncItem_Item ON SyncItems (accountId, mailboxId, itemId);");
        // Tasks was created above with a reference to this table; SQLite checks foreign keys on
        // use, not when a table is created, so this order works.
        sqLiteDatabase.execSQL("CREATE TABLE TasksFolders (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,source_id TEXT,parent_folder_id INTEGER, parent_source_id TEXT, folder_name TEXT, is_primary INTEGER, FOREIGN KEY(account_id) REFERENCES TaskAccounts(_id),FOREIGN KEY(parent_folder_id) REFERENCES TasksFolders(_id));");
        sqLiteDatabase.execSQL("CREATE INDEX index_folder_source_id ON TasksFolders (source_id);");
        sqLiteDatabase.execSQL("CREATE INDEX index_folder_account_id ON TasksFolders (account_id);");
        // Deleting a folder removes its tasks and its subfolders; deleting an account removes its
        // folders.
        sqLiteDatabase.execSQL("create trigger if not exists tigger_on_folder_delete_delete_tasks after delete on TasksFolders BEGIN  delete from Tasks where folderId=old._id; delete from TasksFolders where parent_source_id=old.source_id; END");
        sqLiteDatabase.execSQL("create trigger if not exists tigger_on_account_delete_delete_folder after delete on TaskAccounts BEGIN  delete from TasksFolders where account_id=old._id; END");
        // Must follow the TasksFolders creation, since it alters that table.
        this.upgradeFoldersTable(sqLiteDatabase);
        super.updateKeyStatus();
    }

    public SchemaManager getSchemaManager() {
        return this.schemaManager;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        this.bootstrap(sqLiteDatabase);
    }

    @Override
    public void onOpen(final SQLiteDatabase sqLiteDatabase) {
        this.schemaManager.open(sqLiteDatabase);
        // The folder delete trigger must also fire for the subfolders it deletes.
        sqLiteDatabase.execSQL("PRAGMA recursive_triggers = ON");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        FileLogger.logInfo(TAG, "Upgrading DB from version " + oldVersion + " to " + newVersion);
        // Example: from 502 to 503 the column is added, version becomes 503 and matches; with a
        // newVersion of 504 nothing more runs and the check below throws.
        int version = oldVersion;
        if (version < 503) {
            this.upgradeFoldersTable(sqLiteDatabase);
            this.onDatabaseOpen(sqLiteDatabase);
            version = 503;
        }
        if (version != newVersion) {
            throw new IllegalStateException("error upgrading the database to version " + newVersion);
        }
    }
}
