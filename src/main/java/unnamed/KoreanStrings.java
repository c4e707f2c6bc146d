/*
 * Builds a Korean string bundle as two maps, primary and fallback strings, which the
 * FallbackStringLookup base reads, and hands out one shared instance that is created on the first
 * request.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Korean
 */
public class KoreanStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	/**
	 * Volatile, so a thread that reads a non-null value outside the lock also sees the maps the
	 * constructor filled.
	 */
	public static volatile StringProvider instance;

	public KoreanStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "\uc774\uba54\uc77c");
		primaryStrings.put("noEmailApps", "\uc774\uba54\uc77c \uc571\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
		primaryStrings.put("noAppFound", "\uc774 \uc791\uc5c5\uc744 \uc218\ud589\ud560 \uc560\ud50c\ub9ac\ucf00\uc774\uc158\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
		primaryStrings.put("chooseApp", "\uc571 \uc120\ud0dd");
		primaryStrings.put("error", "\uc624\ub958");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "\uc6f9 \uac80\uc0c9");
		fallbackStrings.put("share", "\uacf5\uc720");
	}

	public static StringProvider getInstance() {
		if (instance == null) {
			synchronized (lock) {
				// Checked again inside the lock, so two threads that both saw null still build
				// only one bundle.
				if (instance == null) {
					instance = new KoreanStrings();
				}
			}
		}
		return instance;
	}
}
