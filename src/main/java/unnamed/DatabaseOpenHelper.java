package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import net.zetetic.database.DatabaseErrorHandler;
import net.zetetic.database.DefaultDatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/**
 * A helper class to manage database creation and version management.
 * <p>
 * <p>You create a subclass implementing {@link #onCreate}, {@link #onUpgrade} and optionally {@link #onOpen}, and this
 * class takes care of opening the database on first use through a lazily created {@link SQLiteOpenHelper}.</p>
 */
public abstract class DatabaseOpenHelper {

    private final Context mContext;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;
    private final SQLiteDatabaseHook mHook;
    private final DatabaseErrorHandler mErrorHandler;

    private SQLiteOpenHelper mOpenHelper;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null, new DefaultDatabaseErrorHandler());
    }

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                              SQLiteDatabaseHook hook) {
        this(context, name, factory, version, hook, new DefaultDatabaseErrorHandler());
    }

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                              SQLiteDatabaseHook hook, DatabaseErrorHandler errorHandler) {
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        if (errorHandler == null) {
            throw new IllegalArgumentException("DatabaseErrorHandler param value can't be null.");
        }

        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
        mHook = hook;
        mErrorHandler = errorHandler;
    }

    /**
     * Create and/or open a database that will be used for reading and writing.
     * The underlying open helper is created on first call with the given passphrase.
     * (Make sure to call {@link #close} when you no longer need the database.)
     *
     * @return a read/write database object valid until {@link #close} is called
     */
    public SQLiteDatabase getWritableDatabase(String passphrase) {
        synchronized (this) {
            if (mOpenHelper == null) {
                mOpenHelper = getOpenHelper(passphrase);
            }
            return mOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Create and/or open a database.
     * The underlying open helper is created on first call with the given passphrase.
     *
     * @return a database object valid until {@link #getWritableDatabase}
     * or {@link #close} is called.
     */
    public SQLiteDatabase getReadableDatabase(String passphrase) {
        synchronized (this) {
            if (mOpenHelper == null) {
                mOpenHelper = getOpenHelper(passphrase);
            }
            return mOpenHelper.getReadableDatabase();
        }
    }

    private SQLiteOpenHelper getOpenHelper(String passphrase) {
        return new SQLiteOpenHelper(mContext, mName, passphrase, mFactory, mNewVersion, 1, mErrorHandler, mHook, false) {

            @Override
            public void onBeforeDelete(SQLiteDatabase db) {
                DatabaseOpenHelper.this.onBeforeDelete(db);
            }

            @Override
            public void onConfigure(SQLiteDatabase db) {
                DatabaseOpenHelper.this.onConfigure(db);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                DatabaseOpenHelper.this.onCreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseOpenHelper.this.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                DatabaseOpenHelper.this.onOpen(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseOpenHelper.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    /**
     * Opens the database for reading and writing with the subclass's key.
     */
    public abstract SQLiteDatabase getWritableDatabase();

    /**
     * Opens the database with the subclass's key.
     */
    public abstract SQLiteDatabase getReadableDatabase();

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    public abstract void onCreate(SQLiteDatabase db);


    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Called when the database needs to be downgraded. By default a downgrade
     * is rejected with an exception.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " +
                oldVersion + " to " + newVersion);
    }

    /**
     * Called before a database is deleted.
     *
     * @param db The database.
     */
    public void onBeforeDelete(SQLiteDatabase db) {
    }

    /**
     * Called before the database connection is configured.
     *
     * @param db The database.
     */
    public void onConfigure(SQLiteDatabase db) {
    }

    /**
     * Called when the database has been opened.
     *
     * @param db The database.
     */
    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Close any open database object.
     */
    public synchronized void close() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    public String getDatabaseName() {
        return mName;
    }
}
