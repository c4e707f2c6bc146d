package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Encrypts values the app keeps at rest (host auth passwords). The secret is a random AES key made
 * on first use and kept in the app's private preferences; values are CryptoUtils ciphertext.
 */
public class CipherHelper {
    private static final String PREFS_NAME = "cipher_helper";
    private static final String KEY_SECRET = "secret";

    public static synchronized String getSharedSecret(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String secret = prefs.getString(KEY_SECRET, null);
        if (secret == null) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            secret = Base64.encodeToString(key, Base64.NO_WRAP);
            prefs.edit().putString(KEY_SECRET, secret).commit();
        }
        return secret;
    }

    public static String encrypt(Context context, String input, String secret) throws GeneralSecurityException {
        return CryptoUtils.encryptString(input, secret);
    }

    public static String decrypt(Context context, String input, String secret) throws GeneralSecurityException {
        return CryptoUtils.decryptString(input, secret);
    }
}
