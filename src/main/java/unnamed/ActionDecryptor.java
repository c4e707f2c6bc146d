package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the replies to the assistant and decrypts its actions and commands: AES/CBC with the
 * shared key (Base64, as SecretStore derives it) and the 16-byte IV that AssistantResponses.buildKey
 * takes from it; ciphertexts travel as Base64.
 */
public class ActionDecryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(byte[] data, String key, String iv) throws GeneralSecurityException {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data), Base64.NO_WRAP);
    }

    public static byte[] decryptAction(String action, String key, String iv) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(action, Base64.NO_WRAP));
    }

    public static String decryptCommand(String command, String key, String iv) throws GeneralSecurityException {
        return new String(decryptAction(command, key, iv), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                new IvParameterSpec(iv.getBytes()));
        return cipher;
    }
}
