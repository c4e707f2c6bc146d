/*
 * Wraps each given certificate in an X509CertificateHolder, in the order given, and keeps the
 * holders as a filterable collection.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The certificates a signed message carries, as encoded holders.
 */
public class CertificateList extends FilterableCollection<X509CertificateHolder> {

    public CertificateList(Collection<? extends Certificate> certificates) throws CertificateEncodingException {
        super(toHolders(certificates));
    }

    public static List<X509CertificateHolder> toHolders(Collection<? extends Certificate> certificates)
            throws CertificateEncodingException {
        List<X509CertificateHolder> holders = new ArrayList<>();
        for (Certificate certificate : certificates) {
            // Each element is cast to X509Certificate, so any other certificate type throws
            // ClassCastException; encoding failures propagate as CertificateEncodingException.
            holders.add(new X509CertificateHolder((X509Certificate) certificate));
        }
        return holders;
    }
}
