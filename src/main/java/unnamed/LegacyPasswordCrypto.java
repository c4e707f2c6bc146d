package unnamed;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads host auth passwords stored by the earlier scheme: an AES key derived with PBKDF2 from the
 * device's secret, and a value that is the 16-byte IV followed by the AES/CBC output.
 */
public class LegacyPasswordCrypto {
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 1000;

    /**
     * The secret of the earlier scheme: the device id the agent handed over.
     */
    public static String getSecret() throws IOException {
        return DeviceIdStore.getDeviceId(AppContext.getInstance());
    }

    public static byte[] decrypt(Context context, byte[] encrypted, String secret, String keyAlgorithm, int keyLength,
            String salt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(keyAlgorithm);
        byte[] key = factory.generateSecret(new PBEKeySpec(secret.toCharArray(),
                salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, keyLength)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOf(encrypted, IV_LENGTH)));
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }
}
