/*
 * Opens an encrypted SQLCipher database holding analytics events and key-value pairs, keyed by a
 * value derived from a random number kept in shared preferences. The constructor loads the native
 * library, then reads or creates the stored number before asking the key manager for the key. Both
 * database getters pass that key to the base helper. The two tables are created in one transaction
 * when the database is first created.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class AnalyticsDatabase extends DatabaseOpenHelper {

    public static final String TAG = "Do0";

    public final String databaseKey;

    /**
     * Static flag shared by all instances, so the native library load is skipped after the first
     * construction in a process.
     */
    public static boolean cipherLoaded = false;

    public AnalyticsDatabase(Context context) {
        super(context, "maas360_app_analytics_sdk.db", null, 1);

        // loading sqlcipher for encryption
        if (!cipherLoaded) {
            System.loadLibrary("sqlcipher");
            cipherLoaded = true;
        }
        SharedPreferences databaseUtilsSharedPrefs = context.getSharedPreferences("dbUtils", Context.MODE_PRIVATE);

        // reading the stored random number, generating one if none is stored yet
        int randomNumber = databaseUtilsSharedPrefs.getInt("randomNumber", 0);
        // Zero doubles as "nothing stored", which works because generated numbers are never zero.
        if(randomNumber == 0){
            randomNumber = generateRandomNumber(8);
            SharedPreferences.Editor editor = databaseUtilsSharedPrefs.edit();
            editor.putInt("randomNumber", randomNumber);
            // commit writes synchronously, so the same number and key are found on the next
            // construction.
            editor.commit();
        }

        // the database key is derived from the stored random number
        this.databaseKey = DatabaseKeyManager.getInstance().getDatabaseKey(context, randomNumber);
    }

    // returns an 8-digit random number; the length argument is not used
    public static int generateRandomNumber(int length) {
        // nextInt(90000000) yields 0 to 89999999, so adding 10000000 gives 10000000 to 99999999.
        return new SecureRandom().nextInt(90000000) + 10000000;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase(this.databaseKey);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(this.databaseKey);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            if (db.isOpen()) {
                db.execSQL("CREATE TABLE IF NOT EXISTS event_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, epoch_time INT NOT NULL, name TEXT NOT NULL, count INT DEFAULT 0, sum REAL DEFAULT 0, segmentation TEXT  );");
                db.execSQL("CREATE TABLE IF NOT EXISTS key_value_table ( key Text PRIMARY KEY, value Text  );");

                db.setTransactionSuccessful();
            } else {
                FileLogger.logError(TAG, "Database not open");
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            // If the database was not open or a statement threw, no success mark was set, so
            // ending the transaction rolls back both tables.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
