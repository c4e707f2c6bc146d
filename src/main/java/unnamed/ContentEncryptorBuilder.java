/*
 * Makes a new content key and a random IV for the cipher named by an object identifier, and
 * packages them as a ContentEncryptor. CmsAlgorithms turns the identifier into the key algorithm,
 * the key size and the cipher transformation. build takes its engines from the named provider when
 * one was set, and from the platform's default providers otherwise. The result holds the algorithm
 * identifier carrying the IV, the key, and a cipher already set up to encrypt.
 */
package unnamed;

import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Builds the content encryptor of enveloped data: a fresh random key and IV for the given
 * cipher.
 */
public class ContentEncryptorBuilder {

    public final ObjectIdentifier algorithm;
    /**
     * Null until setProvider is called, which makes build use the default providers for both the
     * key generator and the cipher.
     */
    public String provider;

    public ContentEncryptorBuilder(ObjectIdentifier algorithm) {
        this.algorithm = algorithm;
    }

    public ContentEncryptorBuilder setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public ContentEncryptor build() throws HandshakeException {
        try {
            String keyAlgorithm = CmsAlgorithms.keyAlgorithm(algorithm);
            KeyGenerator keyGenerator = provider == null ? KeyGenerator.getInstance(keyAlgorithm) : KeyGenerator.getInstance(keyAlgorithm, provider);
            keyGenerator.init(CmsAlgorithms.keySize(algorithm));
            SecretKey key = keyGenerator.generateKey();
            String transformation = CmsAlgorithms.transformation(algorithm);
            Cipher cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
            // The IV is one block long, e.g. 16 bytes for a cipher with a 16-byte block, and each
            // build draws new random bytes for it.
            byte[] iv = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // The IV goes into the algorithm identifier because decryption needs the same value
            // that the cipher was set up with here.
            return new ContentEncryptor(new ClientSession(algorithm, new ByteArrayStream(iv)), key, cipher);
        } catch (GeneralSecurityException e) {
            // Any lookup, key-size or setup failure reaches the caller as a single
            // HandshakeException that keeps the cause.
            throw new HandshakeException("unable to create content encryptor: " + e.getMessage(), e);
        }
    }

    /**
     * The content key, the algorithm identifier naming cipher and IV, and the encrypting stream.
     */
    public static class ContentEncryptor {
        public final ClientSession algorithmIdentifier;
        public final SecretKey key;
        public final Cipher cipher;

        public ContentEncryptor(ClientSession algorithmIdentifier, SecretKey key, Cipher cipher) {
            this.algorithmIdentifier = algorithmIdentifier;
            this.key = key;
            this.cipher = cipher;
        }

        public ClientSession getAlgorithmIdentifier() {
            return algorithmIdentifier;
        }

        public SecretKey getKey() {
            return key;
        }

        /**
         * Every call wraps the same cipher object, so an encryptor serves one stream; closing that
         * stream lets the cipher write its final block.
         */
        public OutputStream getOutputStream(OutputStream out) {
            return new CipherOutputStream(out, cipher);
        }
    }
}
