/*
 * Encrypts and decrypts strings with AES under one static Base64 key, and moves them through a
 * content provider that serves as a shared clipboard. It also picks a localized "not allowed by
 * policy" message. setKey must run before encrypt and decrypt do any work; while the key is null
 * or empty, both return "". In that state readClipboard yields "", and writeClipboard stores an
 * empty string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ClipboardCrypto {

    public static final String logTag = ClipboardCrypto.class.getSimpleName();
    /**
     * Base64 text of the AES key read by both encrypt and decrypt. Once decoded it must be 16, 24
     * or 32 bytes, or cipher init throws InvalidKeyException.
     */
    public static String key;

    /**
     * Keys are either a bare language code such as "fr" or language_country such as "nl_NL".
     * getPolicyMessage tries the longer form first. Pairs like US/UK or GERMAN/GERMANY give the
     * same language code, so the second put just rewrites the same text.
     */
    public static Map<String, String> policyMessages = new HashMap<>();

    static {
        policyMessages.put(Locale.US.getLanguage(), "This action is not allowed as per corporate policy.");
        policyMessages.put(Locale.UK.getLanguage(), "This action is not allowed as per corporate policy.");
        policyMessages.put(Locale.GERMAN.getLanguage(), "Gemäß Firmenregelsatz ist diese Aktion nicht zulässig.");
        policyMessages.put(Locale.GERMANY.getLanguage(), "Gemäß Firmenregelsatz ist diese Aktion nicht zulässig.");
        policyMessages.put(Locale.FRENCH.getLanguage(), "Cette action n\'est pas autorisée par la politique de l\'entreprise.");
        policyMessages.put(Locale.FRANCE.getLanguage(), "Cette action n\'est pas autorisée par la politique de l\'entreprise.");
        policyMessages.put(Locale.ITALIAN.getLanguage(), "Questa azione non è consentita in base alla policy aziendale.");
        policyMessages.put(Locale.ITALY.getLanguage(), "Questa azione non è consentita in base alla policy aziendale.");
        policyMessages.put(Locale.JAPANESE.getLanguage(), "この操作は、社内ポリシーにより許可されません。");
        policyMessages.put(Locale.JAPAN.getLanguage(), "この操作は、社内ポリシーにより許可されません。");
        policyMessages.put(Locale.KOREAN.getLanguage(), "이 작업은 회사 정책에 따라 허용되지 않습니다.");
        policyMessages.put(Locale.KOREA.getLanguage(), "이 작업은 회사 정책에 따라 허용되지 않습니다.");
        // TRADITIONAL_CHINESE.toString() and TAIWAN.toString() are both "zh_TW", so this key is
        // written twice. Other Chinese countries fall back to the bare "zh" entry below.
        policyMessages.put(Locale.TRADITIONAL_CHINESE.toString(), "根據公司原則，不允許此動作。");
        policyMessages.put("nl_NL", "Deze bewerking is niet toegestaan volgens het bedrijfsbeleid.");
        policyMessages.put("nl_BE", "Deze bewerking is niet toegestaan volgens het bedrijfsbeleid.");
        policyMessages.put("pt_PT", "Esta ação não é permitida de acordo com a política corporativa.");
        policyMessages.put("pt_BR", "Esta ação não é permitida de acordo com a política corporativa.");
        policyMessages.put(Locale.TAIWAN.toString(), "根據公司原則，不允許此動作。");
        policyMessages.put(Locale.CHINESE.getLanguage(), "按公司策略不允许此操作。");
        policyMessages.put("es_ES", "Esta acción no está permitida según la política corporativa.");
        policyMessages.put("cs_CZ", "Tato akce není dle podnikových zásad povolena.");
        policyMessages.put("no_NO", "Denne handlingen er ikke tillatt ifølge bedriftspolicy.");
        policyMessages.put("no_NO_NY", "Denne handlingen er ikke tillatt ifølge bedriftspolicy.");
        policyMessages.put("pl_PL", "Zasady korporacyjne nie zezwalają na wykonywanie tego działania.");
        policyMessages.put("ru_RU", "Это действие не разрешено корпоративной политикой.");
        policyMessages.put("sv_SE", "Åtgärden är inte tillåten enligt företagets policy.");
    }

    @SuppressLint("GetInstance")
    public static String decrypt(String toDecrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Base64.DEFAULT decoding accepts the line breaks that encrypt's DEFAULT encoding inserts.
        // Malformed input throws IllegalArgumentException.
        byte[] encrypted = Base64.decode(toDecrypt.getBytes(), Base64.DEFAULT);
        byte[] keyArray = Base64.decode(key.getBytes(), Base64.DEFAULT);

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyArray, "AES");
        // ECB with PKCS5 padding uses no IV, so encrypt and decrypt only need the same key and
        // transformation. A 5-byte plaintext pads to one 16-byte block.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // A wrong key usually surfaces here as BadPaddingException.
        byte[] decryptedBytes = cipher.doFinal(encrypted);
        if (decryptedBytes != null) {

            // Decodes with the platform default charset, matching the getBytes() call in encrypt.
            return new String(decryptedBytes);
        }
        return "";
    }

    @SuppressLint("GetInstance")
    public static String encrypt(String toEncrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        byte[] keyArray = Base64.decode(key.getBytes(), Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyArray, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] encryptedBytes = cipher.doFinal(toEncrypt.getBytes());
        // DEFAULT wraps the output every 76 characters and appends a newline, and decrypt
        // tolerates both.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    /**
     * Reads column 0 of the first row from the provider and decrypts it. Any failure, including a
     * bad key or bad ciphertext, is logged and yields "". The finally block closes the cursor on
     * every path.
     */
    public static String readClipboard(Context context) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://shared-store.example/"), null,
                    null, null, null);
            // On a fresh cursor moveToNext lands on the first row. An empty cursor or an empty
            // value leaves the result "".
            if (cursor != null && cursor.moveToNext() && !TextUtils.isEmpty(cursor.getString(0))) {
                value = decrypt(cursor.getString(0));

            }
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Error while getting from clipboard");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Worked cases: default locale nl_BE matches "nl_BE" directly. fr_CA misses "fr_CA" and then
     * finds "fr". sv_FI misses both "sv_FI" and "sv", because only "sv_SE" is stored, so it gets
     * the English text.
     */
    public static String getPolicyMessage(Context context) {
        Locale locale = Locale.getDefault();
        String message = policyMessages.get(locale.getLanguage() + "_" + locale.getCountry());
        if (TextUtils.isEmpty(message)) {
            message = policyMessages.get(locale.getLanguage());
        }
        if (TextUtils.isEmpty(message)) {
            message = "This action is not allowed as per corporate policy.";
        }

        return message;
    }

    public static void setKey(String key) {
        ClipboardCrypto.key = key;
    }

    /**
     * Returns true only when exactly one provider row was updated, or when the input is blank and
     * nothing is written.
     */
    public static boolean writeClipboard(Context context, String value) {
        if (value == null || value.trim().length() == 0) {
            // do nothing as we do not need to write an empty string
            return true;
        }

        try {
            String encryptedValue = encrypt(value);
            ContentValues contentValues = new ContentValues();
            contentValues.put("clipText", encryptedValue);
            int updateCount = context.getContentResolver().update(Uri.parse("content://shared-store.example/"),
                    contentValues, null, null);
            // Zero rows, or more than one, counts as failure.
            if (updateCount != 1) {
                FileLogger.logWarning(logTag, "Error while updating veltrix clipboard");
                return false;
            }
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Error while updating veltrix clipboard");
            return false;
        }
        return true;
    }

}
