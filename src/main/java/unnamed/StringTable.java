package unnamed;

import java.util.Map;

/**
 * Base of a language table that keeps its general messages in strings and its menu labels in
 * menuStrings. Both lookups fall back to defaultValue when the key is absent or maps to null.
 */
public abstract class StringTable implements StringProvider {

	public Map<String, String> strings;
	public Map<String, String> menuStrings;

	@Override
	public String lookupPrimary(String key, String defaultValue) {
		String s = strings.get(key);
		return (s != null ? s : defaultValue);
	}

	@Override
	public String lookupFallback(String key, String defaultValue) {
		String s = menuStrings.get(key);
		return (s != null ? s : defaultValue);
	}
}
