/*
 * Stands in for SQLCipher's net.zetetic.database.DefaultDatabaseErrorHandler (see sqlcipher/SQLiteDatabase): a
 * corrupt database file is deleted, so that it is created anew when next opened.
 */
package net.zetetic.database;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class DefaultDatabaseErrorHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase db, SQLiteException exception) {
        String path = db.getPath();
        Log.e("DefaultDatabaseErrorHandler", "Corruption reported by sqlite on database: " + path, exception);
        if (db.isOpen()) {
            db.close();
        }
        if (path != null && !":memory:".equals(path)) {
            android.database.sqlite.SQLiteDatabase.deleteDatabase(new File(path));
        }
    }
}
