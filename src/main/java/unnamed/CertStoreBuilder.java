/*
 * Keeps the params last passed to addParams, which returns the builder for chaining; build()
 * creates a Collection-type CertStore from whatever params are set at that moment.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.CertStore;

/**
 * Builds a collection cert store over the given certificates.
 */
public class CertStoreBuilder {

    public CertificateCollectionParams params;

    public CertStoreBuilder addParams(CertificateCollectionParams params) {
        this.params = params;
        return this;
    }

    public CertStore build() throws GeneralSecurityException {
        return CertStore.getInstance("Collection", params);
    }
}
