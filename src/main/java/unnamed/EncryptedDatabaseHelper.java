package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public abstract class EncryptedDatabaseHelper extends DatabaseOpenHelper
{

    public static final String TAG = EncryptedDatabaseHelper.class.getSimpleName();

    public static String appKey;

    public static String secureKey;

    public Context context;

    public String databaseName;

    public int upgradeStatus;

    /**
     * The constructor restores the saved status. If status is 3 and a secure key is now present,
     * it moves to 2 so the next getKey performs the rekey.
     */
    public EncryptedDatabaseHelper(Context context, String databaseName, int databaseVersion, Object object)
    {
        super(context, databaseName, DebugCursor.cursorFactory(object), databaseVersion);

        this.context = context;
        this.databaseName = databaseName;
        SharedPreferences prefs = context.getSharedPreferences("dbEncryptionUpgradeStatus", Context.MODE_PRIVATE);
        upgradeStatus = prefs.getInt(databaseName, 0);
        if ((upgradeStatus == 3) && (!TextUtils.isEmpty(secureKey)))
        {
            setKeyStatus(2);
        }
    }

    public EncryptedDatabaseHelper(Context context, String databaseName, int databaseVersion)
    {
        this(context, databaseName, databaseVersion, null);
    }

    /**
     * Overwrites both static keys, even with null. It throws when the map is null or empty, or
     * when both keys are empty; one key alone is accepted.
     */
    public static boolean setStartUpData(Map<String, String> startUpData)
    {
        if ((startUpData == null) || (startUpData.size() == 0))
        {
            FileLogger.logError(TAG, "Start Up Data null while setting DB Key.");
            throw new IllegalStateException("Empty start up data");
        }
        secureKey = startUpData.get("SECURE_DB_KEY");

        appKey = startUpData.get("APP_DB_KEY");

        if (TextUtils.isEmpty(appKey) && TextUtils.isEmpty(secureKey))
        {
            throw new IllegalStateException("Empty dbkey");
        }
        return true;
    }

    /**
     * Returns true only when SECURE_DB_KEY equals the "empty_secure_db_key" marker. A null or
     * empty map is logged and gives false.
     */
    public static boolean shouldWipe(Map<String, String> startUpData)
    {
        boolean retVal = false;
        if ((startUpData == null) || (startUpData.size() == 0))
        {
            FileLogger.logError(TAG, "Start Up Data null. Not Wiping.");
        } else
        {
            String key = startUpData.get("SECURE_DB_KEY");

            if ("empty_secure_db_key".equals(key))
            {
                retVal = true;
                FileLogger.logError(TAG, "Empty Key constant received from Veltrix.");
            }
        }
        return retVal;
    }

    // Chooses the key that matches the stored encryption upgrade status of this database
    public String getKey()
    {
        // Without a secure key, appKey is used. If both keys are missing, startup data is loaded
        // and getKey runs once more. setStartUpData throws unless a key is now set, so the
        // recursion ends after one step. Any failure returns null.
        if (TextUtils.isEmpty(secureKey))
        {
            if (TextUtils.isEmpty(appKey))
            {
                try
                {
                    Map<String, String> data = PlatformCheck.getStartUpData(context, "PIM_START_UP_DATA");

                    setStartUpData(data);

                    return getKey();
                } catch (Exception e)
                {
                    FileLogger.logError(TAG, e);
                    return null;
                }
            }
            return appKey;
        }

        if (upgradeStatus == 1)
        {
            return secureKey;
        }

        // With status 0, an existing file is opened with appKey. A missing file will be created
        // directly with secureKey.
        if (upgradeStatus == 0)
        {
            File dbFile = context.getDatabasePath(databaseName);
            if (dbFile.exists())
            {
                return appKey;
            }

            return secureKey;
        }

        // Uses appKey one last time but moves the status to 2, so the next call rekeys.
        if (upgradeStatus == 3)
        {
            setKeyStatus(2);
            return appKey;
        }

        // Opens with appKey, rekeys to secureKey (which sets status 1), then returns secureKey for
        // the caller's own open. Trace: status 2 → open(appKey) → rekey → status 1 → caller opens
        // with secureKey.
        if (upgradeStatus == 2)
        {
            SQLiteDatabase db = getWritableDatabase(appKey);
            rekey(db);
            return secureKey;
        }

        return secureKey;
    }

    public final void handleFailure(RuntimeException e)
    {
        FileLogger.logError(TAG, e, "exception while getting database ", databaseName);

        String msg = e.getMessage();

        if (!TextUtils.isEmpty(msg) && msg.contains("not a database"))
        {
            SdkActivator.handleMaaSInvalidState("DB_FAILURE");
        } else
        {
            FileLogger.logWarning(TAG, "Error message does not satisfy criteria for wipe");
        }
    }

    /**
     * Records status 3 after an open without a secure key, and 2 when one is present.
     */
    public void onDatabaseOpen(SQLiteDatabase db)
    {
        if (TextUtils.isEmpty(secureKey))
        {
            setKeyStatus(3);
        } else
        {
            setKeyStatus(2);
        }
    }

    /**
     * Records status 3 without a secure key, and 1 when one is present.
     */
    public void updateKeyStatus()
    {
        if (TextUtils.isEmpty(secureKey))
        {
            setKeyStatus(3);
        } else
        {
            setKeyStatus(1);
        }
    }

    public final void rekey(SQLiteDatabase db)
    {
        FileLogger.logInfo(TAG, "Rekeying Database: " + this.databaseName);
        FileLogger.logUpgrade(TAG, "Rekeying Database: " + this.databaseName);
        // Doubling quotes keeps the key inside the SQL string literal; for example ab"c becomes
        // "ab""c".
        db.rawExecSQL(String.format("PRAGMA rekey = \"%s\";", new Object[]{secureKey.replace("\"", "\"\"")}));


        setKeyStatus(1);
    }

    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        // Makes at most two attempts. Only a SQLiteException whose message is exactly "not an
        // error" (ignoring case) is retried, after a 3-second sleep. Every other exception goes to
        // handleFailure and is rethrown. Two retryable failures in a row end in null.
        for (int i = 0; i < 2; i++)
        {
            try
            {
                return getReadableDatabase(getKey());
            } catch (SQLiteException e)
            {
                String msg = e.getMessage();

                if ((TextUtils.isEmpty(msg)) || (!"not an error".equalsIgnoreCase(msg)))
                {
                    handleFailure(e);

                    throw e;
                }
                FileLogger.logError(TAG, "not an error while getting database, possibly db is not ready, will sleep for 3 seconds before another final attempt");

                try
                {
                    Thread.currentThread();
                    Thread.sleep(3000L);
                } catch (InterruptedException ie)
                {
                    // An interrupted sleep is only logged; the loop still makes its second
                    // attempt.
                    FileLogger.logError(TAG, ie, "Sleep interrupted");
                }
            } catch (RuntimeException e)
            {
                handleFailure(e);
                throw e;
            }
        }

        FileLogger.logError(TAG, "Should never come here, expect db issues all over app");
        return null;
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        for (int i = 0; i < 2; i++)
        {
            try
            {
                return getWritableDatabase(getKey());
            } catch (SQLiteException e)
            {
                String msg = e.getMessage();

                if ((TextUtils.isEmpty(msg)) || (!"not an error".equalsIgnoreCase(msg)))
                {
                    handleFailure(e);

                    throw e;
                }
                FileLogger.logError(TAG, "not an error while getting database, possibly db is not ready, will sleep for 3 seconds before another final attempt");

                try
                {
                    Thread.currentThread();
                    Thread.sleep(3000L);
                } catch (InterruptedException ie)
                {
                    FileLogger.logError(TAG, ie, "Sleep interrupted");
                }
            } catch (RuntimeException e)
            {
                handleFailure(e);
                throw e;
            }
        }

        // Unlike the readable variant, this path runs handleFailure with "not a database" before
        // returning null, which triggers the invalid-state handler.
        handleFailure(new RuntimeException("not a database"));
        FileLogger.logError(TAG, "Should never come here, expect db issues all over app");
        return null;
    }

    /**
     * Updates the field and uses commit() rather than apply(), so the new status is written
     * synchronously before the rekey steps continue.
     */
    public final void setKeyStatus(int currentStatus)
    {
        SharedPreferences prefs = context.getSharedPreferences("dbEncryptionUpgradeStatus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        upgradeStatus = currentStatus;
        editor.putInt(databaseName, currentStatus).commit();
        FileLogger.logInfo(TAG, "Updated Key Status Name: " + databaseName + " status: " + currentStatus);
        FileLogger.logUpgrade(TAG, "Updated Key Status Name: " + databaseName + " status: " + currentStatus);
    }
}
