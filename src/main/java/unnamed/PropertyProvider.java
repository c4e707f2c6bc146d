package unnamed;

/**
 * A source of configuration properties: its priority among the sources, the form it gives a
 * property's key, and the properties it holds.
 */
public interface PropertyProvider {

    int getPriority();

    CharSequence formatKey(Iterable<? extends CharSequence> key);

    void loadEnvironment(PairConsumer<String, String> propertiesMap);
}
