/*
 * Helper for the SQLCipher-encrypted notes database at schema version 503, shared through
 * getInstance. A new database is built by bootstrap: accounts, notes, sync-items and folders
 * tables with their indexes, triggers that delete dependent rows, and the same folder column that
 * an upgrade adds. onOpen enables recursive triggers and prepares one InsertHelper for each table.
 * The insert methods use those helpers, so the database must have been opened before inserting.
 * onUpgrade raises databases older than 503 and refuses to end at any other version.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import net.zetetic.database.DatabaseUtils;
import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class NotesDatabaseHelper extends EncryptedDatabaseHelper {
    /**
     * Holds the shared instance that getInstance creates on first use.
     */
    public static NotesDatabaseHelper INSTANCE;
    private static final String TAG = "NotesDatabaseHelper";
    /**
     * The four inserters are assigned in onOpen and stay null until the database has been opened.
     */
    public DatabaseUtils.InsertHelper accountsInserter;
    public DatabaseUtils.InsertHelper foldersInserter;
    public DatabaseUtils.InsertHelper notesInserter;
    public DatabaseUtils.InsertHelper syncItemsInserter;
    public final SchemaManager schemaManager;
    
    public NotesDatabaseHelper(Context context) {
        // The version given here is the newVersion that onUpgrade must reach.
        super(context, "notes.db", 503);
        FileLogger.logInfo(TAG, "Creating NotesDatabaseHelper");
        this.schemaManager = new SchemaManager();
    }

    private void upgradeFoldersTable( final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE NotesFolders ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0");
    }

    private void bootstrap(final SQLiteDatabase sqLiteDatabase) {
        FileLogger.logInfo(NotesDatabaseHelper.TAG, "Bootstrapping database");
        this.schemaManager.create(sqLiteDatabase);
        this.createAccountsTable(sqLiteDatabase);
        this.createNotesTable(sqLiteDatabase);
        this.createSyncItemsTable(sqLiteDatabase);
        this.createFoldersTable(sqLiteDatabase);
        // Fresh databases get is_deleted through the same ALTER that upgrades use, so new and
        // upgraded schemas have the same columns.
        this.upgradeFoldersTable(sqLiteDatabase);
        super.updateKeyStatus();
    }
    

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized NotesDatabaseHelper getInstance(final Context context) {
        if (NotesDatabaseHelper.INSTANCE == null) {
            NotesDatabaseHelper.INSTANCE = new NotesDatabaseHelper(context);
        }
        return NotesDatabaseHelper.INSTANCE;
    }
    
    @Override
    public synchronized net.zetetic.database.sqlcipher.SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }
    
    public final void createAccountsTable(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE NotesAccounts (_id INTEGER PRIMARY KEY,accountName TEXT,accountType TEXT,displayName TEXT,color INTEGER,visible INTEGER NOT NULL DEFAULT 1);");
    }
    
    public final void createFoldersTable(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE NotesFolders (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,source_id TEXT,parent_folder_id INTEGER, parent_source_id TEXT, folder_name TEXT, is_primary INTEGER, FOREIGN KEY(account_id) REFERENCES NotesAccounts(_id),FOREIGN KEY(parent_folder_id) REFERENCES NotesFolders(_id));");
        sqLiteDatabase.execSQL("CREATE INDEX index_folder_parent_folder_id ON NotesFolders (parent_folder_id);");
        sqLiteDatabase.execSQL("CREATE INDEX index_folder_parent_source_id ON NotesFolders (parent_source_id);");
        sqLiteDatabase.execSQL("CREATE INDEX index_folder_source_id ON NotesFolders (source_id);");
        sqLiteDatabase.execSQL("CREATE INDEX index_folder_account_id ON NotesFolders (account_id);");
        // Deleting folder A removes A's notes and every folder whose parent_source_id is A's
        // source_id; each of those deletions fires the trigger again, so a child B also loses its
        // notes and its own children.
        sqLiteDatabase.execSQL("create trigger if not exists tigger_on_folder_delete_delete_notes after delete on NotesFolders BEGIN  delete from Notes where folderId=old._id; delete from NotesFolders where parent_source_id=old.source_id; END");
        // Deleting an account removes its folders, and each folder deletion then fires the folder
        // trigger above.
        sqLiteDatabase.execSQL("create trigger if not exists tigger_on_account_delete_delete_folder after delete on NotesAccounts BEGIN  delete from NotesFolders where account_id=old._id; END");
    }
    
    public final void createNotesTable(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,accountId INTEGER REFERENCES NotesAccounts(_id) ON DELETE CASCADE,mailboxId INTEGER,syncServerId TEXT,subject TEXT,body TEXT,bodyType INTEGER,bodySnippet TEXT,lastModifiedDate INTEGER,messageClass TEXT, folderId INTEGER REFERENCES NotesFolders(_id) );");
        sqLiteDatabase.execSQL("CREATE INDEX NotesSyncAccountAndIdIndex ON Notes (accountId, syncServerId);");
        sqLiteDatabase.execSQL("CREATE INDEX notes_folder_id_index ON Notes (folderId);");
    }
    
    public final void createSyncItemsTable(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE SyncItems (_id INTEGER PRIMARY KEY AUTOINCREMENT,accountId INTEGER,mailboxId INTEGER,itemId INTEGER,syncId TEXT,isDeleted INTEGER, touchCount INTEGER, timeStamp INTEGER, countFailed INTEGER );");
        // At most one SyncItems row per (accountId, mailboxId, itemId); inserting the same triple
        // again fails on this unique index.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX SyncItem_Item ON SyncItems (accountId, mailboxId, itemId);");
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
        this.accountsInserter = new DatabaseUtils.InsertHelper(sqLiteDatabase, "NotesAccounts");
        this.notesInserter = new DatabaseUtils.InsertHelper(sqLiteDatabase, "Notes");
        this.syncItemsInserter = new DatabaseUtils.InsertHelper(sqLiteDatabase, "SyncItems");
        this.foldersInserter = new DatabaseUtils.InsertHelper(sqLiteDatabase, "NotesFolders");
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        FileLogger.logInfo(NotesDatabaseHelper.TAG, "Upgrading DB from version " + oldVersion + " to " + newVersion);
        // For example, old 502 with new 503 runs upgradeToV503 and ends at 503; any start at or
        // above 503 that differs from newVersion throws.
        int version = oldVersion;
        if (version < 503) {
            this.upgradeToV503(sqLiteDatabase);
            this.onDatabaseOpen(sqLiteDatabase);
            version = 503;
        }
        if (version != newVersion) {
            throw new IllegalStateException("error upgrading the database to version " + newVersion);
        }
    }


    public SchemaManager getSchemaManager() {
        return this.schemaManager;
    }

    public long insertAccount(final ContentValues contentValues) {
        // Uses the helper built in onOpen, so this works only after the database has been opened.
        return this.accountsInserter.insert(contentValues);
    }

    public long insertFolder(final ContentValues contentValues) {
        return this.foldersInserter.insert(contentValues);
    }

    public long insertNote(final ContentValues contentValues) {
        return this.notesInserter.insert(contentValues);
    }

    public long insertSyncItem(final ContentValues contentValues) {
        return this.syncItemsInserter.insert(contentValues);
    }
    
    public final void upgradeToV503(final SQLiteDatabase sqLiteDatabase) {
        this.upgradeFoldersTable(sqLiteDatabase);
    }
}
