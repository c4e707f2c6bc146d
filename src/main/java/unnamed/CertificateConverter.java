/*
 * Decodes a holder's encoded bytes with an X.509 CertificateFactory, taken from the provider named
 * by setProvider or found by the default lookup when none is set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Turns encoded certificates into X509Certificate objects, optionally through a named JCA
 * provider.
 */
public class CertificateConverter {

    public String provider;

    public CertificateConverter setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public X509Certificate convert(X509CertificateHolder holder) throws CertificateException {
        try {
            // A null provider uses the platform's default provider order; a named provider must be
            // installed.
            CertificateFactory factory = provider == null ? CertificateFactory.getInstance("X.509")
                    : CertificateFactory.getInstance("X.509", provider);
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
        } catch (CertificateException e) {
            // Decoding errors are rethrown unchanged, while other failures, such as
            // NoSuchProviderException for an unknown provider name, become a CertificateException
            // with the original as cause.
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CertificateException("cannot find required provider: " + e.getMessage(), e);
        }
    }
}
