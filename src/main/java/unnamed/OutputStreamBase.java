package unnamed;

import android.util.Base64;

import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stream that AES encrypts what is written through it with the key of a cipher config (the key,
 * and for CBC the IV, held in Base64); closing it writes the final block.
 */
public class OutputStreamBase extends CipherOutputStream {

    public OutputStreamBase(OutputStream out, CipherConfig config) {
        super(out, createCipher(Cipher.ENCRYPT_MODE, config));
    }

    /**
     * The cipher of the config's algorithm, ready for the mode (Cipher.ENCRYPT_MODE or
     * DECRYPT_MODE).
     */
    public static Cipher createCipher(int mode, CipherConfig config) {
        try {
            SecretKeySpec key = new SecretKeySpec(Base64.decode(config.getData(), Base64.DEFAULT), "AES");
            Cipher cipher;
            switch (config.getAlgorithm()) {
                case AES_256_CBC_PCKS7:
                case AES_256_CBC_PCKS7_128KB:
                    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(mode, key, new IvParameterSpec(Base64.decode(config.getIv(), Base64.DEFAULT)));
                    return cipher;
                default:
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(mode, key);
                    return cipher;
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unusable cipher config", e);
        }
    }
}
