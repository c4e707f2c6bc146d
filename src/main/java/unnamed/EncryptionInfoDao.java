/*
 * Stores, reads and deletes per-document cipher settings in the keystore table of an SQLCipher
 * database, with one row per source and doc_id. Writes open their own transaction, and a failed
 * write is logged and reported as false. Reads return a CipherConfig, or null when no row matches
 * or the query fails. The algorithm is stored as its enum ordinal and read back through values(),
 * so reordering CipherConfig.CipherAlgorithm would change the meaning of rows already saved.
 */
package unnamed;

import android.database.Cursor;

import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class EncryptionInfoDao implements EncryptionInfoStore {

    public static final String TAG = "cQ";

    public DatabaseHelper dbHelper;

    public EncryptionInfoDao(DatabaseHelper helper) {
        this.dbHelper = helper;
    }

    @Override
    public boolean saveEncryptionInfo(KeyScope source, String docId, CipherConfig config) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                Object[] keyPair = {source.toString(), docId, config.getData(), config.getVersion(),
                        config.getAlgorithm().ordinal(), config.getIv()};
                db.beginTransaction();
                db.execSQL("INSERT OR REPLACE INTO keystore ( source,doc_id, encrKey,padding,encAlgo,iv ) values(?,?,?,?,?,?)", keyPair);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Error Inserting Doc key for " + docId);
                return false;
            } finally {
                // If setTransactionSuccessful was not reached, ending the transaction rolls the
                // insert back.
                db.endTransaction();
            }
        }
        return true;
    }

    @Override
    public boolean saveAllEncryptionInfo(KeyScope source, List<String> docIds, List<CipherConfig> configs) {
        // The lists are paired by index, so a size mismatch throws before the database is touched.
        if (docIds.size() != configs.size())
            throw new IllegalArgumentException("Document id list and Encryption info list must have the same size");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int size = docIds.size();
        int pending = size;

        if (db != null) {
            String docId = null;
            try {
                // All rows go into one transaction, so a failure on any item rolls back every row
                // written earlier in the batch.
                db.beginTransaction();

                for (int i = 0; i < size; i++) {
                    CipherConfig config = configs.get(i);
                    docId = docIds.get(i);

                    db.execSQL("INSERT OR REPLACE INTO keystore ( source,doc_id, encrKey,padding,encAlgo,iv ) values(?,?,?,?,?,?)",
                            new Object[] {
                                    source.toString(), docId, config.getData(),
                                    config.getVersion(), config.getAlgorithm().ordinal(), config.getIv()
                            });

                    // Counts the items not yet written for the error message. With 5 items and a
                    // failure on the third, items 0 and 1 are done, so pending is 3 and docId
                    // names the third item.
                    pending--;
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Error Inserting Doc key for " + docId + ". " + pending + " remaining items weren't inserted");
                return false;
            } finally {
                db.endTransaction();
            }
        }
        return true;
    }

    @Override
    public CipherConfig getEncryptionInfo(KeyScope source, String docId) {
        Cursor c = null;
        CipherConfig encryptionInfo = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            try {
                c = db.rawQuery("SELECT encrKey,padding,encAlgo,iv FROM keystore WHERE source= ? AND doc_id= ?",
                        new String[]{source.toString(), docId});

                // Only the first matching row is read. An exception, such as an ordinal outside
                // the enum's range, is logged and leaves the result null.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        encryptionInfo = new CipherConfig(c.getString(0), c.getInt(1), CipherConfig.CipherAlgorithm.values()[c.getInt(2)], c.getString(3));
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                FileLogger.logError(TAG, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return encryptionInfo;
    }

    @Override
    public boolean deleteEncryptionInfo(String docId, KeyScope source) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                String sql = "DELETE from keystore WHERE doc_id= ? AND source= ?;";
                db.execSQL(sql, new String[]{docId, source.toString()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Error deleting encryption info for document " + docId + " source " + source.name());
                return false;
            } finally {
                db.endTransaction();
            }
        }
        return true;
    }
}
