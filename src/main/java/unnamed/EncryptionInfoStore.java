package unnamed;

import java.util.List;

/**
 * Keeps the encryption key of each document, by scope.
 */
public interface EncryptionInfoStore {

    boolean saveEncryptionInfo(KeyScope source, String docId, CipherConfig config);

    boolean saveAllEncryptionInfo(KeyScope source, List<String> docIds, List<CipherConfig> configs);

    CipherConfig getEncryptionInfo(KeyScope source, String docId);

    boolean deleteEncryptionInfo(String docId, KeyScope source);
}
