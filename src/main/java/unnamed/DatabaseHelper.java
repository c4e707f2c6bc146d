package unnamed;

import android.content.Context;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The app's core database (core.db), encrypted with the agent's key; it holds the key store.
 */
public class DatabaseHelper extends EncryptedDatabaseHelper {

    public DatabaseHelper(Context context) {
        super(context, "core.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE keystore (source TEXT, doc_id TEXT, encrKey TEXT, padding INTEGER, encAlgo INTEGER,"
                + " iv TEXT, PRIMARY KEY (source, doc_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
