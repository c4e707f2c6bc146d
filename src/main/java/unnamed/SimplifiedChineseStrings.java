/*
 * Provides Simplified Chinese strings as a lazily created shared instance; the constructor fills
 * the primary and fallback maps of FallbackStringLookup.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Simplified Chinese
 */
public class SimplifiedChineseStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	/**
	 * volatile, so a thread that sees a non-null value also sees the filled maps.
	 */
	public static volatile StringProvider instance;

	public SimplifiedChineseStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "\u7535\u5b50\u90ae\u4ef6");
		primaryStrings.put("noEmailApps", "\u672a\u627e\u5230\u7535\u5b50\u90ae\u4ef6\u5e94\u7528");
		primaryStrings.put("noAppFound", "\u672a\u627e\u5230\u53ef\u6267\u884c\u6b64\u64cd\u4f5c\u7684\u5e94\u7528\u7a0b\u5e8f");
		primaryStrings.put("chooseApp", "\u9009\u62e9\u5e94\u7528");
		primaryStrings.put("error", "\u9519\u8bef");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "\u7f51\u9875\u641c\u7d22");
		fallbackStrings.put("share", "\u5206\u4eab");
	}

	public static StringProvider getInstance() {
		// Double-checked locking: the lock is taken only while no instance exists, and the second
		// check stops two threads from both constructing one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SimplifiedChineseStrings();
				}
			}
		}
		return instance;
	}
}
