package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Holds the core database and the key store kept in it.
 */
public class KeystoreHolder {

    public final DatabaseHelper databaseHelper;
    public final EncryptionInfoDao keystoreDao;

    public KeystoreHolder(Context context) {
        databaseHelper = new DatabaseHelper(context);
        keystoreDao = new EncryptionInfoDao(databaseHelper);
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public EncryptionInfoDao getKeystoreDao() {
        return keystoreDao;
    }

    /**
     * Stores the keys of the given documents; a key that can't be stored fails the whole call.
     */
    public void storeKeys(KeyScope scope, List<String> ids, List<CipherConfig> configs) {
        if (!keystoreDao.saveAllEncryptionInfo(scope, ids, configs)) {
            throw new IllegalStateException("Failed storing " + ids.size() + " keys");
        }
    }
}
