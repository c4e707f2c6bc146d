package unnamed;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * The content decryptor a recipient hands back once it has recovered the content key.
 */
public class HandshakeResult {

    public final Cipher cipher;

    public HandshakeResult(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * The plain content read through the encrypted stream.
     */
    public InputStream getInputStream(InputStream encrypted) {
        return new CipherInputStream(encrypted, cipher);
    }
}
