/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteQuery (see SQLiteDatabase): a query compiled by the
 * platform's SQLite, handed to a cursor factory.
 */
package net.zetetic.database.sqlcipher;

public final class SQLiteQuery {

    final android.database.sqlite.SQLiteQuery query;

    SQLiteQuery(android.database.sqlite.SQLiteQuery query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
