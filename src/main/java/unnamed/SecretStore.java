package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The secrets the app shares with the agent: the shared secret agreed with each agent package,
 * kept in the app's private preferences, and the AES key both sides derive from the IPC key and
 * salt the agent hands over, with which they encrypt the command bundles.
 */
public class SecretStore {

    public static final String PREFERENCES = "com.zalrenex.maas360sdk.core.SHARED_SECRETS";

    public static String getSecret(Context context, String packageName) {
        return preferences(context).getString(packageName, null);
    }

    public static void saveSecret(Context context, String packageName, String secret) {
        preferences(context).edit().putString(packageName, secret).commit();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    /**
     * The 256-bit AES key (in Base64, as CryptoUtils takes it) that PBKDF2 with HMAC-SHA256 derives
     * from the key and the salt.
     */
    public static String deriveKey(String key, String salt) {
        PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
        try {
            byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.encodeToString(derived, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("PBKDF2 not available", e);
        }
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
