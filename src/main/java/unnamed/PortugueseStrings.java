/*
 * Portuguese texts in two tables, a primary one and a fallback one, served through a single shared
 * instance created on first request.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Portuguese
 */
public class PortugueseStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	/**
	 * `volatile` makes a thread that skips the lock see a fully built instance.
	 */
	public static volatile StringProvider instance;

	public PortugueseStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "E-mail");
		primaryStrings.put("noEmailApps", "Nenhum aplicativo de e-mail encontrado");
		primaryStrings.put("noAppFound", "Nenhum aplicativo encontrado para executar esta ação");
		primaryStrings.put("chooseApp", "Escolher aplicativo");
		primaryStrings.put("error", "Erro");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Pesquisa na Web");
		fallbackStrings.put("share", "Compartilhar");
	}

	public static StringProvider getInstance() {
		// The unlocked check avoids the lock once the instance exists; the second check inside
		// stops two threads from each creating one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new PortugueseStrings();
				}
			}
		}
		return instance;
	}
}
