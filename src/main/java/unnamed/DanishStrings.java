/*
 * Fills the primary and fallback lookup maps inherited from FallbackStringLookup with Danish
 * texts, five primary keys and two fallback keys. getInstance hands out one shared instance.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Danish
 */
public class DanishStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	public DanishStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "E-mail");
		primaryStrings.put("noEmailApps", "Ingen e-mail-apps fundet");
		primaryStrings.put("noAppFound", "Der blev ikke fundet nogen app til at udføre denne handling");
		primaryStrings.put("chooseApp", "Vælg app");
		primaryStrings.put("error", "Fejl");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Websøgning");
		fallbackStrings.put("share", "Del");
	}

	/**
	 * Double-checked locking. The unlocked test skips the lock once the volatile field is set, and
	 * the second test under the lock keeps two threads that both saw null from each making an
	 * instance.
	 */
	public static StringProvider getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DanishStrings();
				}
			}
		}
		return instance;
	}
}
