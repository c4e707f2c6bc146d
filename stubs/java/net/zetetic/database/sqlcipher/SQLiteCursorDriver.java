/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteCursorDriver (see SQLiteDatabase): the driver of a
 * query on the platform's SQLite, handed to a cursor factory.
 */
package net.zetetic.database.sqlcipher;

public final class SQLiteCursorDriver {

    final android.database.sqlite.SQLiteCursorDriver driver;

    SQLiteCursorDriver(android.database.sqlite.SQLiteCursorDriver driver) {
        this.driver = driver;
    }
}
