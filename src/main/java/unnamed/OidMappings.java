/*
 * Maps signature-algorithm identifiers to their digest-algorithm identifiers through static tables
 * filled once when the class loads. convertIdentifier reads the digest out of the encoded
 * parameters for one special arc; for any other name it looks the digest up in algorithmOidMap and
 * pairs it with empty DER null parameters. A second table gives digest identifiers by textual
 * digest name.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state, so every instance reads the same shared static tables.
 */
public class OidMappings implements IdentifierConverter {

    /**
     * Raw map from signature algorithm identifier to digest algorithm identifier; being untyped,
     * lookups return Object and need a cast.
     */
    public static Map algorithmOidMap;
    /**
     * Raw map from digest names such as "SHA-256" to digest algorithm identifiers.
     */
    public static Map digestNameOids;

    @Override
    public ClientSession convertIdentifier(ClientSession identifier) {

        // For this one arc the digest comes from the decoded parameters rather than from the
        // table.
        if (identifier.copyName().equals(PkcsOids.pkcs1Arc10)) {

            return ExtensionDecoder.decode(identifier.getExtension()).getDigestAlgorithm();
        }

        else {

            // Any other name is looked up in the table; a name with no entry gives null, which is
            // passed to the constructor as is, and the result always carries DerNull.EMPTY as its
            // parameters.
            return new ClientSession((ObjectIdentifier) algorithmOidMap.get(identifier
                    .copyName()), DerNull.EMPTY);
        }
    }

    static {
        // Both tables are built here once, at class initialisation, before any convertIdentifier
        // call can read them.
        algorithmOidMap = new HashMap();
        digestNameOids = new HashMap();

        // signature algorithm OID -> digest algorithm OID
        algorithmOidMap.put(OiwObjectIdentifiers.oiwOid4,
                PkcsOids.digestAlgorithmsArc4);

        algorithmOidMap.put(OiwObjectIdentifiers.oiwOid2,
                PkcsOids.digestAlgorithmsArc4);

        algorithmOidMap.put(OiwObjectIdentifiers.oiwOid29,
                OiwObjectIdentifiers.oiwOid26);

        algorithmOidMap.put(PkcsOids.pkcs1Arc14,
                OidConstants.SHA512);
        algorithmOidMap.put(PkcsOids.pkcs1Arc11,
                OidConstants.SHA224);
        algorithmOidMap.put(PkcsOids.pkcs1Arc12,
                OidConstants.SHA256);
        algorithmOidMap.put(PkcsOids.pkcs1Arc13,
                OidConstants.SHA384);

        algorithmOidMap.put(PkcsOids.pkcs1Arc2,
                PkcsOids.digestAlgorithmsArc2);
        algorithmOidMap.put(PkcsOids.pkcs1Arc3,
                PkcsOids.digestAlgorithmsArc4);
        algorithmOidMap.put(PkcsOids.pkcs1Arc4,
                PkcsOids.digestAlgorithmsArc5);
        algorithmOidMap.put(PkcsOids.pkcs1Arc5,
                OiwObjectIdentifiers.oiwOid26);

        algorithmOidMap.put(OidAliases.sha1Alias,
                OiwObjectIdentifiers.oiwOid26);

        algorithmOidMap.put(OidAliases.sha512Alias,
                OidConstants.SHA512);
        algorithmOidMap.put(OidAliases.sha224Alias,
                OidConstants.SHA224);
        algorithmOidMap.put(OidAliases.sha256Alias,
                OidConstants.SHA256);
        algorithmOidMap.put(OidAliases.sha384Alias,
                OidConstants.SHA384);

        algorithmOidMap.put(OidAliases.sha1Alias2,
                OiwObjectIdentifiers.oiwOid26);
        algorithmOidMap.put(OidConstants.DSA_WITH_SHA224,
                OidConstants.SHA512);
        algorithmOidMap.put(OidConstants.DSA_WITH_SHA256,
                OidConstants.SHA224);
        algorithmOidMap.put(OidConstants.DSA_WITH_SHA384,
                OidConstants.SHA256);
        algorithmOidMap.put(OidConstants.DSA_WITH_SHA512,
                OidConstants.SHA384);

        // Each of the three RIPEMD keys maps to its own RIPEMD digest identifier.
        algorithmOidMap.put(RipemdOids.ripemdKey1,
                RipemdOids.ripemd128Oid);
        algorithmOidMap.put(RipemdOids.ripemdKey2,
                RipemdOids.ripemd160Oid);
        algorithmOidMap.put(RipemdOids.ripemdKey3,
                RipemdOids.ripemd256Oid);

        // Two keys share one target here, as several entries above do, so the table is many-to-one
        // and cannot be inverted uniquely.
        algorithmOidMap.put(ObjectIdentifiers.ATTR_4, ObjectIdentifiers.ATTR_9);
        algorithmOidMap.put(ObjectIdentifiers.ATTR_3, ObjectIdentifiers.ATTR_9);

        // digest name -> digest algorithm OID
        digestNameOids.put("SHA-1", OiwObjectIdentifiers.oiwOid26);
        digestNameOids.put("SHA-224", OidConstants.SHA512);
        digestNameOids.put("SHA-256", OidConstants.SHA224);
        digestNameOids.put("SHA-384", OidConstants.SHA256);
        digestNameOids.put("SHA-512", OidConstants.SHA384);
        digestNameOids.put("GOST3411", ObjectIdentifiers.ATTR_9);
        digestNameOids.put("MD2", PkcsOids.digestAlgorithmsArc2);
        digestNameOids.put("MD4", PkcsOids.digestAlgorithmsArc4);
        digestNameOids.put("MD5", PkcsOids.digestAlgorithmsArc5);
        digestNameOids.put("RIPEMD128", RipemdOids.ripemd128Oid);
        digestNameOids.put("RIPEMD160", RipemdOids.ripemd160Oid);
        digestNameOids.put("RIPEMD256", RipemdOids.ripemd256Oid);
    }
}
