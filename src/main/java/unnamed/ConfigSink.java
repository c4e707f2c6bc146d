/*
 * Extends ConfigBase with setters for alias, key usages and criticality.
 */
package unnamed;

public interface ConfigSink extends ConfigBase {

    void setAlias(String alias);

    void setKeyUsages(int[] keyUsages);

    void setCritical(boolean critical);

}
