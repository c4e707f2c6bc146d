/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteDatabase. SQLCipher's native library is built for
 * Android and can't load on the JVM, so this keeps the calls the app makes and runs them on the platform's SQLite
 * (android.database.sqlite). The platform engine has no encryption: keys (PRAGMA key/rekey) are accepted and ignored.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A database opened by {@link SQLiteOpenHelper}, over a platform database.
 */
public class SQLiteDatabase {

    /**
     * Builds the cursors of a query, as the platform's factory does, but is handed this class's database, driver and
     * query.
     */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query);
    }

    /**
     * The platform's database this one runs on.
     */
    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Makes the database engine available: the platform's SQLite is checked by opening an in-memory database.
     *
     * @throws UnsatisfiedLinkError when the platform's SQLite can't be used
     */
    public static void loadLibrary() {
        try {
            android.database.sqlite.SQLiteDatabase.create(null).close();
        } catch (RuntimeException e) {
            UnsatisfiedLinkError error = new UnsatisfiedLinkError("SQLite is not available: " + e.getMessage());
            error.initCause(e);
            throw error;
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /**
     * Runs a statement that SQLCipher passes to the engine as it is, such as a PRAGMA; the platform's SQLite ignores
     * pragmas that it does not know, such as key and rekey.
     */
    public void rawExecSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }
}
