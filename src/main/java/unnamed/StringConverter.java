/*
 * Encrypts and decrypts strings with the app's shared secret and keeps each successful result in
 * two maps. A value once encoded or decoded is therefore returned again without calling the
 * cipher. encode and decode both go through the synchronized convert, which fills both directions
 * at once; normalize strips combining marks.
 */
package unnamed;

import android.text.TextUtils;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

public class StringConverter {
    public static final String tag = "Dr";
    public static final Map<String, String> forwardCache = new HashMap<>();
    public static final Map<String, String> reverseCache = new HashMap<>();

    /**
     * Synchronized on the class, so only one thread at a time touches the two HashMaps; nothing in
     * this class ever removes entries.
     */
    public static synchronized String convert(String input, boolean debug) {
        String convertedString = null;
        // Null or empty input is returned unchanged without touching the caches.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        if (debug) {
            convertedString = forwardCache.get(input);
        } else {
            convertedString = reverseCache.get(input);
        }
        if (convertedString == null) {
            try {
                AppContext context = AppContext.getInstance();
                String sharedSecret = CipherHelper.getSharedSecret(context);
                if (debug) {
                    convertedString = CipherHelper.encrypt(context, input, sharedSecret);
                } else {
                    convertedString = CipherHelper.decrypt(context, input, sharedSecret);
                }
                // Each result is stored both ways. Encoding A to B records A to B as forward and B
                // to A as reverse, so decoding B later is answered from the cache.
                if (debug) {
                    forwardCache.put(input, convertedString);
                    reverseCache.put(convertedString, input);
                } else {
                    forwardCache.put(convertedString, input);
                    reverseCache.put(input, convertedString);
                }
            } catch (Exception e) {
                // On a failure the error is logged and null is returned. Nothing is cached, so the
                // next call tries the cipher again.
                FileLogger.logError(tag, e);
            }
        }
        return convertedString;
    }

    public static String encode(String input) {
        return convert(input, true);
    }

    public static String decode(String input) {
        return convert(input, false);
    }

    /**
     * The text without its accents and other combining marks ("É" gives "E").
     */
    public static String normalize(String input) {
        return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
    }
}
