/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteCursor (see SQLiteDatabase): the platform's cursor
 * over a query's results, built from the driver and query a cursor factory is handed.
 */
package net.zetetic.database.sqlcipher;

public class SQLiteCursor extends android.database.sqlite.SQLiteCursor {

    public SQLiteCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver.driver, editTable, query.query);
    }
}
