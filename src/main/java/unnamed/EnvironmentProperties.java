/*
 * Property source backed by the process environment, using the LOG4J prefix. formatKey builds an
 * environment-variable name from the key parts. loadEnvironment hands every variable that starts
 * with LOG4J_ to the consumer, with the prefix removed.
 */
package unnamed;

import java.util.Map;
import java.util.function.BiConsumer;

public class EnvironmentProperties implements PropertyProvider {

    @Override
    public int getPriority() {
        return -100;
    }

    @Override
    public CharSequence formatKey(final Iterable<? extends CharSequence> key) {
        // For example, the parts "status" and "level" become "LOG4J_STATUS_LEVEL", and an empty
        // key gives just "LOG4J".
        final StringBuilder sb = new StringBuilder("LOG4J");
        for (final CharSequence part : key) {
            sb.append('_');
            for (int i = 0; i < part.length(); i++) {
                sb.append(Character.toUpperCase(part.charAt(i)));
            }
        }
        return sb.toString();
    }

    @Override
    public void loadEnvironment(BiConsumer<String, String> propertiesMap) {
        final Map<String, String> variables;
        try {
            variables = System.getenv();
        } catch (final SecurityException ex) {
            // When a security manager forbids reading the environment, nothing is passed to the
            // consumer.
            InternalLog.log("The system environment variables are not available to Log4j "
                    + "due to security restrictions: " + ex, ex);
            return;
        }
        for (final Map.Entry<String, String> entry : variables.entrySet()) {
            final String key = entry.getKey();
            if (key.startsWith("LOG4J_")) {
                // substring(6) drops the six characters of "LOG4J_". For example,
                // LOG4J_STATUS_LEVEL is passed on as STATUS_LEVEL.
                propertiesMap.accept(key.substring(6), entry.getValue());
            }
        }
    }
}
