/*
 * Strings go through encryptString and decryptString as UTF-8 bytes wrapped in Base64.
 * encryptBytes draws a new random IV on every call and puts it first, and decryptBytes splits it
 * off again. toKey decodes the key string for both directions.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values exchanged with the agent. The key is the Base64 form of an AES key; a
 * ciphertext is the random 12-byte IV followed by the AES/GCM output, and strings travel as
 * Base64 of that.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    public static String encryptString(String plainText, String key) throws GeneralSecurityException {
        // UTF-8 is used on both ends, so non-ASCII text comes back unchanged.
        byte[] cipherText = encryptBytes(plainText.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    public static String decryptString(String cipherText, String key) throws GeneralSecurityException {
        byte[] plain = decryptBytes(Base64.decode(cipherText, Base64.NO_WRAP), key);
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static byte[] encryptBytes(byte[] plain, String key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // 128 is the tag length in bits. GCM adds a 16-byte tag, so 5 bytes of plaintext give 12 +
        // 5 + 16 = 33 bytes of output.
        cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    public static byte[] decryptBytes(byte[] cipherText, String key) throws GeneralSecurityException {
        // Input shorter than the IV is rejected here. Input of 12 to 27 bytes passes this check
        // but then throws a GeneralSecurityException from doFinal, because it has no complete tag.
        if (cipherText.length < IV_LENGTH) {
            throw new GeneralSecurityException("Ciphertext too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(key), new GCMParameterSpec(128, cipherText, 0, IV_LENGTH));
        // doFinal checks the tag, so a wrong key or changed bytes throw an AEADBadTagException,
        // which is a GeneralSecurityException.
        return cipher.doFinal(cipherText, IV_LENGTH, cipherText.length - IV_LENGTH);
    }

    private static SecretKeySpec toKey(String key) {
        // The key is decoded with Base64.DEFAULT. Its decoded length must be 16, 24 or 32 bytes,
        // or cipher setup throws.
        return new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
    }
}
