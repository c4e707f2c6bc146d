package unnamed;

/**
 * Identifiers of the content ciphers S/MIME messages are encrypted with.
 */
public interface CipherConstants {

    String DESEDE_CIPHER_ID = "1.2.840.113549.3.7";

    String AES_CIPHER_ID = "2.16.840.1.101.3.4.1.2";

    String SECOND_AES_CIPHER_ID = "2.16.840.1.101.3.4.1.22";

    String THIRD_AES_CIPHER_ID = "2.16.840.1.101.3.4.1.42";
}
