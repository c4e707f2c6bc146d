/*
 * Builds one recipient entry for an encrypted message. The symmetric content key is encrypted with
 * the RSA public key of the given certificate. The entry records the key-transport algorithm and
 * names the certificate by issuer and serial number. Any cryptographic or encoding failure
 * surfaces as a HandshakeException.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Makes the key-transport recipient info for one certificate: the content key encrypted with
 * the certificate's RSA key, the certificate named by issuer and serial number.
 */
public class RecipientInfoBuilder {

    public final X509Certificate certificate;
    /**
     * Name of the JCA provider for the cipher. When null, Cipher.getInstance picks the default
     * provider.
     */
    public String provider;

    public RecipientInfoBuilder(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public RecipientInfoBuilder setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public SignedRequest generate(SecretKey contentKey) throws HandshakeException {
        try {
            String transformation = CmsAlgorithms.keyTransport(CmsAlgorithms.RSA_ENCRYPTION);
            Cipher cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
            cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
            // The raw bytes of the content key are encrypted, and the result is stored as the
            // entry's encrypted key.
            byte[] encryptedKey = cipher.doFinal(contentKey.getEncoded());
            Name issuer = Name.getInstance(Asn1Object.fromByteArray(certificate.getIssuerX500Principal().getEncoded()));
            return new SignedRequest(new SigningAlgorithm(new KeyIdentifierObject(issuer, certificate.getSerialNumber())),
                    new ClientSession(CmsAlgorithms.RSA_ENCRYPTION, DerNull.EMPTY), new ByteArrayStream(encryptedKey));
        } catch (GeneralSecurityException | IOException e) {
            throw new HandshakeException("exception wrapping content key: " + e.getMessage(), e);
        }
    }
}
