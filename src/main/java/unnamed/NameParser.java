/*
 * Parses a certificate's DER subject through Name and wraps it in a DistinguishedName, reporting
 * decoding or format errors as CertificateEncodingException.
 */
package unnamed;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Reads the subject name of a certificate from its encoding.
 */
public final class NameParser {

    public static DistinguishedName parse(X509Certificate certificate) throws CertificateEncodingException {
        try {
            return new DistinguishedName(Name.getInstance(Asn1Object.fromByteArray(certificate.getSubjectX500Principal().getEncoded())));
        } catch (IOException | IllegalArgumentException e) {
            // Only the exception's text is carried over.
            throw new CertificateEncodingException(e.toString());
        }
    }
}
