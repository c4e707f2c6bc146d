package unnamed;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The keys of the app's own SDK databases (see AnalyticsDatabase): each derived from the random
 * number that the database stored at its first open.
 */
public class DatabaseKeyManager {

    public static final DatabaseKeyManager instance = new DatabaseKeyManager();

    public static DatabaseKeyManager getInstance() {
        return instance;
    }

    /**
     * The SHA-256 of the app's package name and the database's random number, Base64-encoded: the
     * same number gives the same key on every start.
     */
    public String getDatabaseKey(Context context, int randomNumber) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            digest.update(Integer.toString(randomNumber).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
