package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Keeps the sync adapters' state (SyncStateContract: account_name, account_type, data) in the
 * _sync_state table of a provider's database, one row per account.
 */
public class SchemaManager {
    private static final String TAG = "SchemaManager";
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS _sync_state (_id INTEGER PRIMARY KEY,account_name TEXT NOT NULL,account_type TEXT NOT NULL,data BLOB,UNIQUE(account_name, account_type));";

    /**
     * Creates the sync state table; the database helper calls this from onCreate.
     */
    public void create(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Called each time the database opens: a database made before the table existed gets it here.
     */
    public void open(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("_sync_state", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Stores the state of the values' account, replacing the one it had.
     */
    public long insert(SQLiteDatabase db, ContentValues values) {
        db.delete("_sync_state", "account_name=? AND account_type=?",
                new String[] {values.getAsString("account_name"), values.getAsString("account_type")});
        long id = db.insert("_sync_state", null, values);
        FileLogger.logDebug(TAG, "Sync state stored for " + values.getAsString("account_name"));
        return id;
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("_sync_state", values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("_sync_state", selection, selectionArgs);
    }
}
