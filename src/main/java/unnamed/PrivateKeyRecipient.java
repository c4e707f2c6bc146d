/*
 * Decrypts a recipient's content key with the private key, using the key-transport transformation
 * named for the key-encryption algorithm. It then builds a decrypting content cipher from that key
 * and the IV found in the content algorithm's parameters. Every security failure is reported as a
 * `HandshakeException` that keeps the original cause.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A key-transport recipient holding the private key of its certificate: it decrypts the content
 * key and sets up the content cipher.
 */
public class PrivateKeyRecipient implements HandshakeHandler {

    public final PrivateKey privateKey;
    /**
     * Null means ciphers come from the default provider lookup; otherwise from the named provider.
     */
    public String provider;

    public PrivateKeyRecipient(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public PrivateKeyRecipient setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public Cipher cipher(String transformation) throws GeneralSecurityException {
        return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
    }

    @Override
    public HandshakeResult handshake(ClientSession keyEncryptionAlgorithm, ClientSession contentAlgorithm, byte[] encryptedKey)
            throws HandshakeException {
        ObjectIdentifier contentCipher = contentAlgorithm.getName();
        try {
            Cipher keyCipher = cipher(CmsAlgorithms.keyTransport(keyEncryptionAlgorithm.getName()));
            keyCipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] contentKey = keyCipher.doFinal(encryptedKey);

            Cipher contentDecryptor = cipher(CmsAlgorithms.transformation(contentCipher));
            // The CBC ciphers carry their IV as an OCTET STRING parameter.
            byte[] iv = IssuerSerialObject.getInstance(contentAlgorithm.getExtension()).getOctets();
            // The key algorithm for `SecretKeySpec` is looked up from the same content cipher
            // identifier as the transformation.
            contentDecryptor.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentKey, CmsAlgorithms.keyAlgorithm(contentCipher)),
                    new IvParameterSpec(iv));
            return new HandshakeResult(contentDecryptor);
        } catch (GeneralSecurityException e) {
            // Padding, key and algorithm errors all end here, with the cause kept.
            throw new HandshakeException("exception unwrapping key: " + e.getMessage(), e);
        }
    }
}
