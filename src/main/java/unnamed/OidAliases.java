package unnamed;

/**
 * DSA and ECDSA signature algorithms, each paired in OidMappings with its digest.
 */
public interface OidAliases {

    ObjectIdentifier sha1Alias = new ObjectIdentifier("1.2.840.10045.4.1");

    ObjectIdentifier sha512Alias = new ObjectIdentifier("1.2.840.10045.4.3.1");

    ObjectIdentifier sha224Alias = new ObjectIdentifier("1.2.840.10045.4.3.2");

    ObjectIdentifier sha256Alias = new ObjectIdentifier("1.2.840.10045.4.3.3");

    ObjectIdentifier sha384Alias = new ObjectIdentifier("1.2.840.10045.4.3.4");

    ObjectIdentifier sha1Alias2 = new ObjectIdentifier("1.2.840.10040.4.3");
}
