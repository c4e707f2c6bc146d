/*
 * Holds French texts in the two maps inherited from FallbackStringLookup, primary and fallback,
 * which the constructor fills. getInstance hands out one shared instance.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in French
 */
public class FrenchStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	public FrenchStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "E-mail");
		primaryStrings.put("noEmailApps", "Aucune application de messagerie trouvée");
		primaryStrings.put("noAppFound", "Aucune application trouvée pour effectuer cette action");
		primaryStrings.put("chooseApp", "Choisir une application");
		primaryStrings.put("error", "Erreur");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Recherche sur le Web");
		fallbackStrings.put("share", "Partager");
	}

	public static StringProvider getInstance() {
		// Double-checked locking: the volatile field makes the finished instance visible to other
		// threads, and the second check inside the lock keeps two threads from both building one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FrenchStrings();
				}
			}
		}
		return instance;
	}
}
