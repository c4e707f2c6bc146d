/*
 * Turkish texts. The constructor fills the inherited primary and fallback maps from keys to
 * translations, and getInstance hands out one shared instance made on first use.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Turkish
 */
public class TurkishStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	public TurkishStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "E-posta");
		primaryStrings.put("noEmailApps", "E-posta uygulaması bulunamadı");
		primaryStrings.put("noAppFound", "Bu işlemi gerçekleştirecek uygulama bulunamadı");
		primaryStrings.put("chooseApp", "Uygulama seçin");
		primaryStrings.put("error", "Hata");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Web araması");
		fallbackStrings.put("share", "Paylaş");
	}

	/**
	 * The outer check avoids the lock once the instance exists. The inner check under the lock
	 * stops two racing callers from each building one, and volatile makes the finished maps
	 * visible to other threads.
	 */
	public static StringProvider getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new TurkishStrings();
				}
			}
		}
		return instance;
	}
}
