package unnamed;

/**
 * The to-be-signed part of a certificate, as far as it names its subject.
 */
public interface CertificateView {

    Name getSubject();
}
