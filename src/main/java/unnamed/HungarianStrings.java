/*
 * Supplies the Hungarian texts as one shared StringProvider. The constructor fills the
 * primaryStrings and fallbackStrings maps. getInstance() creates the instance once, on first use.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Hungarian
 */
public class HungarianStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	/**
	 * Volatile, so a thread that sees a non-null value also sees the maps the constructor filled.
	 */
	public static volatile StringProvider instance;

	public HungarianStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "E-mail");
		primaryStrings.put("noEmailApps", "Nem található e-mail alkalmazás");
		primaryStrings.put("noAppFound", "Nem található alkalmazás a művelet végrehajtásához");
		primaryStrings.put("chooseApp", "Alkalmazás kiválasztása");
		primaryStrings.put("error", "Hiba");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Webes keresés");
		fallbackStrings.put("share", "Megosztás");
	}

	public static StringProvider getInstance() {
		// Double-checked locking: the unlocked check avoids taking the lock once the instance
		// exists. The second check, inside the lock, stops two threads that both saw null from
		// each building an instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new HungarianStrings();
				}
			}
		}
		return instance;
	}
}
