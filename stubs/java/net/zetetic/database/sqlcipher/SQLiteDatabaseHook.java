/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteDatabaseHook (see SQLiteDatabase): called by
 * SQLiteOpenHelper before and after a database is keyed.
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase db);

    void postKey(SQLiteDatabase db);
}
