package unnamed;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * A stream that AES decrypts what is read through it with the key of a cipher config, the reverse
 * of OutputStreamBase.
 */
public class EncryptedInputStream extends CipherInputStream {

    public EncryptedInputStream(InputStream in, CipherConfig config) {
        super(in, OutputStreamBase.createCipher(Cipher.DECRYPT_MODE, config));
    }
}
