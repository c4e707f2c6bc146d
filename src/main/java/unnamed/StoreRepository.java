package unnamed;

/**
 * Makes signature checkers for signature algorithms, with the certificate they belong to when
 * there is one.
 */
public interface StoreRepository {

    StoreEntry openEntry(ClientSession signatureAlgorithm) throws ResolveException;

    X509CertificateHolder getProvider();

    boolean isReady();
}
