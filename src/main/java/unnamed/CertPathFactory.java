package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Builds the path from a certificate up to one of the anchors through the given stores; when
 * none can be built, the path holds the certificate alone, for the review to report on.
 */
public final class CertPathFactory {

    public static CertPath buildPath(X509Certificate certificate, Set<TrustAnchor> anchors, List<CertStore> certStores)
            throws CertificateException {
        try {
            X509CertSelector target = new X509CertSelector();
            target.setCertificate(certificate);
            PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
            parameters.setCertStores(certStores);
            parameters.setRevocationEnabled(false);
            return ((PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(parameters)).getCertPath();
        } catch (GeneralSecurityException e) {
            return CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(certificate));
        }
    }
}
