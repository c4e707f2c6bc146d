package unnamed;

/**
 * Names the signature algorithm (e.g. "SHA256WITHRSA") made of a digest and a signature
 * (encryption) algorithm.
 */
public interface NameResolver {

    String resolveName(ClientSession digestAlgorithm, ClientSession encryptionAlgorithm);
}
