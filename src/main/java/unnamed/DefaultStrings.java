/*
 * Fills two string maps once in the constructor and hands out one lazily created shared instance.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in English, used for every language without a bundle of its own
 */
public class DefaultStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	public DefaultStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "Email");
		primaryStrings.put("noEmailApps", "No e-mail apps found");
		primaryStrings.put("noAppFound", "No application found to perform this action");
		primaryStrings.put("chooseApp", "Choose App");
		primaryStrings.put("error", "Error");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Web search");
		fallbackStrings.put("share", "Share");
	}

	public static StringProvider getInstance() {
		// Double-checked locking: the volatile field lets the first check skip the lock once an
		// instance is published, and the second check under the lock stops two racing threads from
		// each building one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DefaultStrings();
				}
			}
		}
		return instance;
	}
}
