/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteStatement (see SQLiteDatabase): a compiled statement
 * of the platform's SQLite.
 */
package net.zetetic.database.sqlcipher;

public final class SQLiteStatement {

    final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
