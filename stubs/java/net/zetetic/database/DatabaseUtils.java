/*
 * Stands in for SQLCipher's net.zetetic.database.DatabaseUtils (see sqlcipher/SQLiteDatabase): its InsertHelper,
 * which inserts rows into one table of a database.
 */
package net.zetetic.database;

import android.content.ContentValues;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DatabaseUtils {

    /**
     * Inserts rows into one table.
     */
    public static class InsertHelper {

        public final SQLiteDatabase db;
        public final String tableName;

        public InsertHelper(SQLiteDatabase db, String tableName) {
            this.db = db;
            this.tableName = tableName;
        }

        /**
         * @return the row id of the new row, or -1 when it could not be inserted
         */
        public long insert(ContentValues values) {
            return db.insert(tableName, null, values);
        }
    }
}
