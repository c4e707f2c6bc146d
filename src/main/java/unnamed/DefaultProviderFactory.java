package unnamed;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Content handlers by MIME type, registered as mailcap lines ("type/sub;; x-java-content-handler=
 * class"). A "type/*" entry serves every sub type without its own entry.
 */
public class DefaultProviderFactory extends ProviderFactory {

    public final Map<String, String> handlers = new LinkedHashMap<>();

    public synchronized void addMailcap(String line) {
        int semi = line.indexOf(';');
        if (semi < 0) {
            return;
        }
        String type = line.substring(0, semi).trim().toLowerCase(Locale.ROOT);
        for (String field : line.substring(semi + 1).split(";")) {
            int eq = field.indexOf('=');
            if (eq > 0 && field.substring(0, eq).trim().equalsIgnoreCase("x-java-content-handler")) {
                handlers.put(type, field.substring(eq + 1).trim());
            }
        }
    }

    public synchronized String getHandlerClass(String mimeType) {
        String type = MimePart.baseType(mimeType);
        String handler = handlers.get(type);
        if (handler == null && type.indexOf('/') > 0) {
            handler = handlers.get(type.substring(0, type.indexOf('/')) + "/*");
        }
        return handler;
    }

    /**
     * A new handler for the type, or null when none is registered or its class cannot be made.
     */
    @Override
    public Query newInstance(String mimeType) {
        String handler = getHandlerClass(mimeType);
        if (handler == null) {
            return null;
        }
        try {
            return (Query) Class.forName(handler).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            return null;
        }
    }
}
