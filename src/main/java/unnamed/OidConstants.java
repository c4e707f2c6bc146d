/*
 * Defines a tree of object identifier constants: one root built from a dotted string, three group
 * nodes made by calling branch on it, and leaves made by calling branch on each group. Interface
 * fields are implicitly public static final and are initialized in textual order. Each parent must
 * therefore stay declared above the children that call branch on it; a child moved above its
 * parent would read a null field during class initialization and fail.
 */
package unnamed;

public interface OidConstants {
    ObjectIdentifier NIST_ALGORITHMS = new ObjectIdentifier("2.16.840.1.101.3.4");
    ObjectIdentifier HASH_ALGORITHMS = OidConstants.NIST_ALGORITHMS.branch("2");
    ObjectIdentifier SHA224 = OidConstants.HASH_ALGORITHMS.branch("1");
    ObjectIdentifier SHA256 = OidConstants.HASH_ALGORITHMS.branch("2");
    ObjectIdentifier SHA384 = OidConstants.HASH_ALGORITHMS.branch("3");
    ObjectIdentifier SHA512 = OidConstants.HASH_ALGORITHMS.branch("4");
    ObjectIdentifier SHA512_224 = OidConstants.HASH_ALGORITHMS.branch("5");
    ObjectIdentifier SHA512_256 = OidConstants.HASH_ALGORITHMS.branch("6");
    /**
     * Entries below are not listed in arc order: arcs 6, 7, 26 and 27 come after 46 and 47, and 5
     * and 8 come last. Find a constant by name, not by position.
     */
    ObjectIdentifier AES_ALGORITHMS = OidConstants.NIST_ALGORITHMS.branch("1");
    ObjectIdentifier AES_128_ECB = OidConstants.AES_ALGORITHMS.branch("1");
    ObjectIdentifier AES_128_CBC = OidConstants.AES_ALGORITHMS.branch("2");
    ObjectIdentifier AES_128_OFB = OidConstants.AES_ALGORITHMS.branch("3");
    ObjectIdentifier AES_128_CFB = OidConstants.AES_ALGORITHMS.branch("4");
    ObjectIdentifier AES_192_ECB = OidConstants.AES_ALGORITHMS.branch("21");
    ObjectIdentifier AES_192_CBC = OidConstants.AES_ALGORITHMS.branch("22");
    ObjectIdentifier AES_192_OFB = OidConstants.AES_ALGORITHMS.branch("23");
    ObjectIdentifier AES_192_CFB = OidConstants.AES_ALGORITHMS.branch("24");
    ObjectIdentifier AES_256_ECB = OidConstants.AES_ALGORITHMS.branch("41");
    ObjectIdentifier AES_256_CBC = OidConstants.AES_ALGORITHMS.branch("42");
    ObjectIdentifier AES_256_OFB = OidConstants.AES_ALGORITHMS.branch("43");
    ObjectIdentifier AES_256_CFB = OidConstants.AES_ALGORITHMS.branch("44");
    ObjectIdentifier AES_256_GCM = OidConstants.AES_ALGORITHMS.branch("46");
    ObjectIdentifier AES_256_CCM = OidConstants.AES_ALGORITHMS.branch("47");
    ObjectIdentifier AES_128_GCM = OidConstants.AES_ALGORITHMS.branch("6");
    ObjectIdentifier AES_128_CCM = OidConstants.AES_ALGORITHMS.branch("7");
    ObjectIdentifier AES_192_GCM = OidConstants.AES_ALGORITHMS.branch("26");
    ObjectIdentifier AES_192_CCM = OidConstants.AES_ALGORITHMS.branch("27");
    ObjectIdentifier AES_WRAP = OidConstants.AES_ALGORITHMS.branch("5");
    ObjectIdentifier AES_WRAP_PAD = OidConstants.AES_ALGORITHMS.branch("8");
    ObjectIdentifier AES_CMAC = OidConstants.AES_ALGORITHMS.branch("47");
    /**
     * The third group is branched from the root with arc 3, after the arc 2 and arc 1 groups
     * above, and its four leaves use arcs 1 to 4.
     */
    ObjectIdentifier DSA_ALGORITHMS = OidConstants.NIST_ALGORITHMS.branch("3");
    ObjectIdentifier DSA_WITH_SHA224 = OidConstants.DSA_ALGORITHMS.branch("1");
    ObjectIdentifier DSA_WITH_SHA256 = OidConstants.DSA_ALGORITHMS.branch("2");
    ObjectIdentifier DSA_WITH_SHA384 = OidConstants.DSA_ALGORITHMS.branch("3");
    ObjectIdentifier DSA_WITH_SHA512 = OidConstants.DSA_ALGORITHMS.branch("4");
}
