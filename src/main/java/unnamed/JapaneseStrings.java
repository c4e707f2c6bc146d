/*
 * Supplies the Japanese texts, written as Unicode escapes, for the same keys as ItalianStrings,
 * split between the inherited primary and fallback maps. A single instance is made lazily and
 * shared.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Japanese
 */
public class JapaneseStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	/**
	 * The maps are filled once here. The constructor is public, so instances other than the shared
	 * one can still be made.
	 */
	public JapaneseStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "\u30e1\u30fc\u30eb");
		primaryStrings.put("noEmailApps", "\u30e1\u30fc\u30eb \u30a2\u30d7\u30ea\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
		primaryStrings.put("noAppFound", "\u3053\u306e\u64cd\u4f5c\u3092\u5b9f\u884c\u3059\u308b\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
		primaryStrings.put("chooseApp", "\u30a2\u30d7\u30ea\u306e\u9078\u629e");
		primaryStrings.put("error", "\u30a8\u30e9\u30fc");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "\u30a6\u30a7\u30d6\u691c\u7d22");
		fallbackStrings.put("share", "\u5171\u6709");
	}

	public static StringProvider getInstance() {
		// The unlocked check is the fast path once the instance exists. The check inside the lock
		// ensures only one instance is built when threads race, and volatile makes that instance
		// visible to all of them.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new JapaneseStrings();
				}
			}
		}
		return instance;
	}
}
