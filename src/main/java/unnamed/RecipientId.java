package unnamed;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Names a recipient by its own certificate: the certificate's issuer and serial number, and its
 * subject key identifier when it has one.
 */
public class RecipientId extends IdentifierSelector {

    public RecipientId(X509Certificate certificate) throws IOException {
        super(Name.getInstance(Asn1Object.fromByteArray(certificate.getIssuerX500Principal().getEncoded())),
                certificate.getSerialNumber(), subjectKeyIdOf(certificate));
    }

    public static byte[] subjectKeyIdOf(X509Certificate certificate) throws IOException {
        byte[] extension = certificate.getExtensionValue(X509CertificateHolder.SUBJECT_KEY_IDENTIFIER.getId());
        if (extension == null) {
            return null;
        }
        // The extension value is an OCTET STRING holding the key identifier OCTET STRING.
        return IssuerSerialObject.getInstance(IssuerSerialObject.getInstance(extension).getOctets()).getOctets();
    }
}
