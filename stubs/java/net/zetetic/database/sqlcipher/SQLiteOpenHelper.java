/*
 * Stands in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteOpenHelper (see SQLiteDatabase): creates, upgrades
 * and opens a database with the platform's SQLiteOpenHelper, handing the callbacks this package's database. The
 * password can't be applied (the platform's SQLite does not encrypt); the hook is still called around the keying.
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;

import net.zetetic.database.DatabaseErrorHandler;

/**
 * Wraps the platform's SQLiteOpenHelper: every callback and getter passes its platform database
 * through wrap, which keeps one SQLiteDatabase and builds a new one only when the platform hands a
 * different database object. close drops that wrapper, so the next open wraps afresh.
 */
public abstract class SQLiteOpenHelper {

    public final String name;
    public final SQLiteDatabaseHook hook;
    public final android.database.sqlite.SQLiteOpenHelper helper;

    /**
     * The database handed to the callbacks and callers; one per platform database opened.
     */
    public SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, String password, final SQLiteDatabase.CursorFactory factory,
            int version, int minimumSupportedVersion, final DatabaseErrorHandler errorHandler,
            SQLiteDatabaseHook hook, boolean enableWriteAheadLogging) {
        this.name = name;
        this.hook = hook;
        this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name,
                factory == null ? null : new android.database.sqlite.SQLiteDatabase.CursorFactory() {
                    @Override
                    public android.database.Cursor newCursor(android.database.sqlite.SQLiteDatabase db,
                            android.database.sqlite.SQLiteCursorDriver masterQuery, String editTable,
                            android.database.sqlite.SQLiteQuery query) {
                        return factory.newCursor(wrap(db), new SQLiteCursorDriver(masterQuery), editTable,
                                new SQLiteQuery(query));
                    }
                }, version, minimumSupportedVersion, errorHandler == null ? null : new android.database.DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(android.database.sqlite.SQLiteDatabase db) {
                        errorHandler.onCorruption(wrap(db),
                                new android.database.sqlite.SQLiteDatabaseCorruptException("database disk image is malformed"));
                    }
                }) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                SQLiteDatabase wrapped = wrap(db);
                if (SQLiteOpenHelper.this.hook != null) {
                    SQLiteOpenHelper.this.hook.preKey(wrapped);
                    SQLiteOpenHelper.this.hook.postKey(wrapped);
                }
                SQLiteOpenHelper.this.onConfigure(wrapped);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
        helper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    final synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.db != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    public String getDatabaseName() {
        return name;
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    /**
     * Never called in this stub, unlike SQLCipher, which calls it before deleting a database whose
     * version is older than the minimum supported version.
     */
    public void onBeforeDelete(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version " + oldVersion
                + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
