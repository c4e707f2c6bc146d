/*
 * Supplies the Italian texts for a fixed set of keys, split between the inherited primary and
 * fallback maps. A single instance is made on the first request and shared.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Italian
 */
public class ItalianStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	public ItalianStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "E-mail");
		primaryStrings.put("noEmailApps", "Nessuna app di posta elettronica trovata");
		primaryStrings.put("noAppFound", "Nessuna applicazione trovata per eseguire questa azione");
		primaryStrings.put("chooseApp", "Scegli app");
		primaryStrings.put("error", "Errore");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Ricerca Web");
		fallbackStrings.put("share", "Condividi");
	}

	public static StringProvider getInstance() {
		// The volatile field makes an instance that was published under the lock visible to other
		// threads. The second check stops two threads that both saw null from each building an
		// instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ItalianStrings();
				}
			}
		}
		return instance;
	}
}
