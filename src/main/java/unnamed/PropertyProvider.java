package unnamed;

import java.util.function.BiConsumer;

/**
 * A source of configuration properties: its priority among the sources, the form it gives a
 * property's key, and the properties it holds.
 */
public interface PropertyProvider {

    int getPriority();

    CharSequence formatKey(Iterable<? extends CharSequence> key);

    void loadEnvironment(BiConsumer<String, String> propertiesMap);
}
