package unnamed;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * The keys of the app's encrypted files (mail bodies, attachments): each file gets a new AES key
 * and IV, kept in the key store under the file's URI.
 */
public class KeyManager {

    /**
     * A new random key and IV for one file (AES-256, CBC).
     */
    public static CipherConfig createConfig() {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        return new CipherConfig(Base64.encodeToString(key, Base64.NO_WRAP), 0,
                CipherConfig.CipherAlgorithm.AES_256_CBC_PCKS7, Base64.encodeToString(iv, Base64.NO_WRAP));
    }

    public static boolean saveConfig(String uri, KeyScope scope, CipherConfig config) {
        return AppContext.getInstance().getKeystoreHolder().getKeystoreDao().saveEncryptionInfo(scope, uri, config);
    }

    public static boolean removeConfig(String uri, KeyScope scope) {
        return AppContext.getInstance().getKeystoreHolder().getKeystoreDao().deleteEncryptionInfo(uri, scope);
    }
}
