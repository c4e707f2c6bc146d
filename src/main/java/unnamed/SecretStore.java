package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The keys shared with the agent: the AES key of its commands is derived (PBKDF2) from the key
 * and salt it handed over at activation.
 */
public class SecretStore {
    private static final int ITERATIONS = 10000;
    private static final int KEY_LENGTH = 256;

    /**
     * @return the Base64 form of the AES key (CryptoUtils' key form)
     */
    public static String deriveKey(String key, String salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] derived = factory.generateSecret(new PBEKeySpec(key.toCharArray(),
                    salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_LENGTH)).getEncoded();
            return Base64.encodeToString(derived, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
