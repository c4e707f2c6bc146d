package unnamed;

/**
 * Finds the digest algorithm a signature algorithm uses.
 */
public interface IdentifierConverter {

    ClientSession convertIdentifier(ClientSession identifier);
}
