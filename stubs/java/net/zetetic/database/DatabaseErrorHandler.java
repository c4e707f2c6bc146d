/*
 * Stands in for SQLCipher's net.zetetic.database.DatabaseErrorHandler (see sqlcipher/SQLiteDatabase): told when an
 * opened database is found corrupt.
 */
package net.zetetic.database;

import android.database.sqlite.SQLiteException;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public interface DatabaseErrorHandler {

    void onCorruption(SQLiteDatabase db, SQLiteException exception);
}
