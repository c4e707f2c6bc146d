/*
 * Fills two maps of Spanish strings, a primary one and a fallback one, both inherited from
 * FallbackStringLookup. getInstance hands out one shared instance that is built lazily on first
 * use.
 */
package unnamed;

import java.util.HashMap;

/**
 * Strings bundle in Spanish
 */
public class SpanishStrings extends FallbackStringLookup implements StringProvider {

	public static final Object lock = new Object();

	public static volatile StringProvider instance;

	public SpanishStrings() {
		primaryStrings = new HashMap<String, String>();
		primaryStrings.put("email", "Correo electrónico");
		primaryStrings.put("noEmailApps", "No se han encontrado aplicaciones de correo electrónico");
		primaryStrings.put("noAppFound", "No se ha encontrado ninguna aplicación para realizar esta acción");
		primaryStrings.put("chooseApp", "Elegir aplicación");
		primaryStrings.put("error", "Error");

		fallbackStrings = new HashMap<String, String>();
		fallbackStrings.put("web_search", "Búsqueda web");
		fallbackStrings.put("share", "Compartir");
	}

	/**
	 * Double-checked locking: the second null check inside the lock stops two threads that both
	 * saw null from each building an instance. Because instance is volatile, a thread sees it only
	 * once it is fully built.
	 */
	public static StringProvider getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SpanishStrings();
				}
			}
		}
		return instance;
	}
}
