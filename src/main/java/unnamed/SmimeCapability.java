package unnamed;

/**
 * Content ciphers a signer lists in its S/MIME capabilities, in order of preference.
 */
public interface SmimeCapability {

    /**
     * AES-256 in CBC mode.
     */
    ObjectIdentifier PREFERRED_CIPHER = new ObjectIdentifier("2.16.840.1.101.3.4.1.42");

    /**
     * RC2 in CBC mode, listed with its key size.
     */
    ObjectIdentifier KEY_SIZED_CIPHER = new ObjectIdentifier("1.2.840.113549.3.2");

    /**
     * Triple DES in CBC mode.
     */
    ObjectIdentifier FALLBACK_CIPHER = new ObjectIdentifier("1.2.840.113549.3.7");
}
