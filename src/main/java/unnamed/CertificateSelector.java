package unnamed;

/**
 * Names the certificate a recipient info is meant for; stores of recipients are indexed by it.
 */
public abstract class CertificateSelector {

    /**
     * True when the given certificate (holder or X509Certificate) is the one named.
     */
    public abstract boolean match(Object obj);
}
