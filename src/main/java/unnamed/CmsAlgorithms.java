package unnamed;

/**
 * The content cipher of enveloped messages, and the JCA names of the content ciphers this
 * library reads and writes.
 */
public interface CmsAlgorithms {

    /**
     * AES-256 in CBC mode.
     */
    ObjectIdentifier CONTENT_CIPHER = new ObjectIdentifier("2.16.840.1.101.3.4.1.42");

    ObjectIdentifier AES128_CBC = new ObjectIdentifier("2.16.840.1.101.3.4.1.2");
    ObjectIdentifier AES192_CBC = new ObjectIdentifier("2.16.840.1.101.3.4.1.22");
    ObjectIdentifier DES_EDE3_CBC = new ObjectIdentifier("1.2.840.113549.3.7");
    ObjectIdentifier RSA_ENCRYPTION = new ObjectIdentifier("1.2.840.113549.1.1.1");
    ObjectIdentifier RSAES_OAEP = new ObjectIdentifier("1.2.840.113549.1.1.7");

    /**
     * The key algorithm of a content cipher ("AES", "DESede").
     */
    static String keyAlgorithm(ObjectIdentifier cipher) throws HandshakeException {
        if (cipher.equals(CONTENT_CIPHER) || cipher.equals(AES128_CBC) || cipher.equals(AES192_CBC)) {
            return "AES";
        }
        if (cipher.equals(DES_EDE3_CBC)) {
            return "DESede";
        }
        throw new HandshakeException("cannot find cipher for " + cipher.getId());
    }

    /**
     * The key size in bits of a content cipher.
     */
    static int keySize(ObjectIdentifier cipher) throws HandshakeException {
        if (cipher.equals(AES128_CBC)) {
            return 128;
        }
        if (cipher.equals(AES192_CBC) || cipher.equals(DES_EDE3_CBC)) {
            return 192;
        }
        if (cipher.equals(CONTENT_CIPHER)) {
            return 256;
        }
        throw new HandshakeException("cannot find key size for " + cipher.getId());
    }

    /**
     * The cipher transformation: CBC with PKCS #5 padding.
     */
    static String transformation(ObjectIdentifier cipher) throws HandshakeException {
        return keyAlgorithm(cipher) + "/CBC/PKCS5Padding";
    }

    /**
     * The transformation that wraps a content key for a recipient's public key.
     */
    static String keyTransport(ObjectIdentifier keyEncryption) throws HandshakeException {
        if (keyEncryption.equals(RSA_ENCRYPTION)) {
            return "RSA/ECB/PKCS1Padding";
        }
        if (keyEncryption.equals(RSAES_OAEP)) {
            return "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
        }
        throw new HandshakeException("cannot find key transport cipher for " + keyEncryption.getId());
    }
}
