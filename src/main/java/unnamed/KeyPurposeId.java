package unnamed;

/**
 * Extended key usage purposes.
 */
public interface KeyPurposeId {

    /**
     * anyExtendedKeyUsage
     */
    ObjectIdentifier ANY = new ObjectIdentifier("2.5.29.37.0");

    /**
     * id-kp-emailProtection
     */
    ObjectIdentifier EMAIL_PROTECTION = new ObjectIdentifier("1.3.6.1.5.5.7.3.4");
}
