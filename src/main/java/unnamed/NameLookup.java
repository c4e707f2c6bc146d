/*
 * Resolves a host name to a ClientSession through findByName.
 */
package unnamed;

public interface NameLookup {

    public ClientSession findByName(String hostName);
}
