package unnamed;

/**
 * Supplies the authenticated attributes of authenticated enveloped data to its recipients.
 */
public interface SignatureProvider {

    ASN1Set getAuthAttributes();
}
