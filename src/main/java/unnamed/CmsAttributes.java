package unnamed;

/**
 * Types of the signed attributes of a CMS signer (PKCS #9).
 */
public interface CmsAttributes {

    ObjectIdentifier CONTENT_TYPE = new ObjectIdentifier("1.2.840.113549.1.9.3");

    ObjectIdentifier MESSAGE_DIGEST = new ObjectIdentifier("1.2.840.113549.1.9.4");

    ObjectIdentifier SIGNING_TIME = new ObjectIdentifier("1.2.840.113549.1.9.5");
}
