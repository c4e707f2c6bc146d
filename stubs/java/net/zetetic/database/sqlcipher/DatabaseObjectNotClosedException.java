/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.DatabaseObjectNotClosedException (see SQLiteDatabase):
 * the exception that marks where a database object that was never closed had been created.
 */
package net.zetetic.database.sqlcipher;

public class DatabaseObjectNotClosedException extends RuntimeException {

    public DatabaseObjectNotClosedException() {
        super("Application did not close the cursor or database object that was opened here");
    }
}
