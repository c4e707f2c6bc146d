/*
 * Lets callers ask for cryptographic engines by algorithm name alone, while each implementation
 * decides which provider supplies them. Every getter declares NoSuchAlgorithmException for a name
 * that cannot be served. getCipher also declares NoSuchPaddingException, since its name is a
 * transformation that can include a padding.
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
 * Where cryptographic engines come from.
 */
public interface CryptoProvider {

    KeyGenerator getKeyGenerator(String algorithm) throws NoSuchAlgorithmException;

    Cipher getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException;

    MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException;

    AlgorithmParameterGenerator getAlgorithmParameterGenerator(String algorithm) throws NoSuchAlgorithmException;

    AlgorithmParameters getAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException;

    Signature getSignature(String algorithm) throws NoSuchAlgorithmException;
}
