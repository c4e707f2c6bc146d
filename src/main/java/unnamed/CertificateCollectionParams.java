package unnamed;

import java.security.cert.CollectionCertStoreParameters;
import java.util.Collection;

/**
 * The certificates a collection cert store serves.
 */
public class CertificateCollectionParams extends CollectionCertStoreParameters {

    public CertificateCollectionParams(Collection<?> certificates) {
        super(certificates);
    }
}
