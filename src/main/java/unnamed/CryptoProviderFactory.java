/*
 * Each method passes the algorithm name to the matching standard getInstance factory. That factory
 * picks an installed provider supporting the name and returns a fresh engine object, so callers
 * never share state through this class. An unknown name surfaces as NoSuchAlgorithmException.
 */
package unnamed;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

/**
 * A {@link CryptoProvider} delegating to the standard Java cryptography methods.
 */
public class CryptoProviderFactory implements CryptoProvider {
    @Override
    public KeyGenerator getKeyGenerator(String algorithm) throws NoSuchAlgorithmException {
        return KeyGenerator.getInstance(algorithm);
    }

    @Override
    public Cipher getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // The argument is a transformation such as "AES/CBC/PKCS5Padding", so an unsupported
        // padding part raises NoSuchPaddingException even when the algorithm itself exists.
        return Cipher.getInstance(algorithm);
    }

    @Override
    public MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    @Override
    public AlgorithmParameterGenerator getAlgorithmParameterGenerator(String algorithm) throws NoSuchAlgorithmException {
        return AlgorithmParameterGenerator.getInstance(algorithm);
    }

    @Override
    public AlgorithmParameters getAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
        return AlgorithmParameters.getInstance(algorithm);
    }

    @Override
    public Signature getSignature(String algorithm) throws NoSuchAlgorithmException {
        return Signature.getInstance(algorithm);
    }
}
