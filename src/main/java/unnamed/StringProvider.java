package unnamed;

/**
 * A language's table of texts looked up by key, each lookup falling back to the given default.
 */
public interface StringProvider {

	/**
	 * Looks up a general message.
	 */
	String lookupPrimary(String key, String defaultValue);

	/**
	 * Looks up a menu label in the second table.
	 */
	String lookupFallback(String key, String defaultValue);
}
