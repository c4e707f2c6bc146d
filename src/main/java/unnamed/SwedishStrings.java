/*
 * Fills two maps with Swedish texts, primaryStrings and fallbackStrings, both declared in
 * FallbackStringLookup, and getInstance shares one instance across callers.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Swedish
 */
public class SwedishStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	public SwedishStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "E-post");
		primaryStrings.put("noEmailApps", "Inga e-postappar hittades");
		primaryStrings.put("noAppFound", "Ingen app hittades som kan utföra den här åtgärden");
		primaryStrings.put("chooseApp", "Välj app");
		primaryStrings.put("error", "Fel");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Webbsökning");
		fallbackStrings.put("share", "Dela");
	}

	/**
	 * The volatile field lets the unlocked first check see a fully built instance; the second
	 * check under lock stops two racing threads from each building one.
	 */
	public static StringProvider getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SwedishStrings();
				}
			}
		}
		return instance;
	}
}
