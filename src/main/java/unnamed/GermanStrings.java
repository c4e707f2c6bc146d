/*
 * Holds German texts for user-facing messages, keyed by fixed identifiers, in a lazily created
 * shared instance. The constructor fills two maps, one for the main messages and one for a short
 * second group. getInstance builds the object once with double-checked locking, so callers of
 * getInstance share the same maps. A caller looking up text by key depends on the keys here
 * matching its own spelling exactly.
 */
package unnamed;

import java.util.HashMap;

/**
 * 
 * Strings bundle in German
 * 
 */
public class GermanStrings extends FallbackStringLookup implements StringProvider {

	/**
	 * Lock for instance
	 */
	public static final Object lock = new Object();

	/**
	 * The only instance of this class
	 */
	public static volatile StringProvider instance;

	/**
	 * Constructor
	 */
	public GermanStrings() {

		// Runs the superclass constructor first; the assignments below then set the maps this
		// class fills.
		super();

		// A fresh map is assigned, so anything the superclass constructor may have stored under
		// this field is replaced.
		primaryStrings = new HashMap<String, String>();

		// Keys mix camelCase and underscore forms, such as gatewayBlocked and
		// sdk_activation_blocked; each must be looked up in exactly the form written here.
		primaryStrings.put("gatewayBlocked","Bei Enterprise Gateway blockiert");
		primaryStrings.put("unknownErrorBody","Unbekannter Gateway-Fehler. Versuchen Sie es erneut. Falls das Problem bestehen bleibt, wenden Sie sich an Ihren IT-Administrator.");
		primaryStrings.put("noEmailApps", "Keine E-Mail-Apps gefunden");
		primaryStrings.put("disconnectedGateway", "Verbindung zu Enterprise Gateway getrennt");
		primaryStrings.put("noAppFound", "Es wurde keine Anwendung für die Ausführung dieser Aktion gefunden");
		primaryStrings.put("error", "Fehler");
		primaryStrings.put("genericBlock","Der Zugriff auf die Anwendung ist blockiert.");
		// This value ends with a colon and a space, so text joined after it reads as a
		// continuation; webpageLoadFailed follows the same pattern.
		primaryStrings.put("sslErrorBody","Das vom Server übergebene Zertifikat ist nicht gültig. MaaS360 kann nicht garantieren, dass Sie wirklich mit der folgenden Komponente kommunizieren: ");
		primaryStrings.put("clipboardBlocked","Die Aktion ist gemäß der unternehmensinternen Richtlinie nicht zulässig");
		primaryStrings.put("webpageNotAvailable","Webseite nicht verfügbar");
		primaryStrings.put("gatewayUnauthErrorBody", "Überschreitung des Authentifizierungszeitlimits. Geben Sie Ihre unternehmensinternen Berechtigungsnachweise ein, um die Authentifizierung erneut durchzuführen.");
		primaryStrings.put("stateFailedTimestamp", "Der Benutzer kann nicht authentifiziert werden, weil die Gerätezeit geändert wurde. Korrigieren Sie die Gerätezeit und wiederholen Sie die Operation.");
		primaryStrings.put("sslUntrustedBody","Diese Webseite wurde gemäß der unternehmensinternen Richtlinie blockiert. Das von der Website übergebene Sicherheitszertifikat ist nicht gültig. Wenden Sie sich an Ihre IT-Verwaltung, wenn Sie weitere Unterstützung benötigen.");
		primaryStrings.put("proxyErrorBody","Es ist ein Proxy-Fehler aufgetreten. Versuchen Sie es erneut. Falls das Problem bestehen bleibt, wenden Sie sich an Ihren IT-Administrator.");
		primaryStrings.put("resourceTimeoutBody","Die Intranet-Website ist nicht erreichbar. Versuchen Sie es erneut. Falls das Problem bestehen bleibt, wenden Sie sich an Ihren IT-Administrator.");
		primaryStrings.put("sdk_activation_blocked", "Malware-Apps deinstallieren");
		primaryStrings.put("email", "E-Mail");
		primaryStrings.put("webpageLoadFailed", "Die Webseite konnte aus dem folgenden Grund nicht geladen werden: ");
		primaryStrings.put("certAuthFailed", "Enterprise Gateway-Authentifizierung fehlgeschlagen");
		primaryStrings.put("connectedGateway", "Verbindung zu Enterprise Gateway wurde hergestellt");
		primaryStrings.put("internalErrorBody","Interner Gateway-Fehler. Versuchen Sie es erneut. Falls das Problem bestehen bleibt, wenden Sie sich an Ihren IT-Administrator.");
		primaryStrings.put("gatewayRequestTimedOut", "Überschreitung des Anforderungszeitlimits für Enterprise Gateway");
		primaryStrings.put("authText", "Bei MaaS360-App authentifizieren");
		primaryStrings.put("certDownloadFailed", "Download des Enterprise Gateway-Zertifikats fehlgeschlagen");
		primaryStrings.put("connectingGateway", "Verbindung zum Gateway wird hergestellt");
		primaryStrings.put("gatewayTimeoutBody","Enterprise Gateway ist nicht erreichbar. Versuchen Sie es erneut. Falls das Problem bestehen bleibt, wenden Sie sich an Ihren IT-Administrator.");
		primaryStrings.put("notifText", "Sie haben eine neue Benachrichtigung");
		primaryStrings.put("chooseApp", "App auswählen");
		primaryStrings.put("unknownHostErrorBody","Die Intranet-Website ist nicht erreichbar. Stellen Sie sicher, dass die angegebene URL gültig ist, und wiederholen Sie dann die Operation. Falls das Problem bestehen bleibt, wenden Sie sich an Ihren IT-Administrator.");
		primaryStrings.put("print_restricted","Das Drucken ist gemäß Ihrer unternehmensinternen Richtlinie auf dem Gerät eingeschränkt.");
		primaryStrings.put("processing", "Verarbeitung...");
        primaryStrings.put("need_permission", "Telefonieberechtigung");
        primaryStrings.put("connecting", "Verbinden...");
		primaryStrings.put("appSignFailBlock","Der Zugriff auf diese Anwendung ist blockiert, weil die Gültigkeit des App-Unterzeichners nicht verifiziert werden kann.");
		primaryStrings.put("unableToConnectGateway", "Es kann keine Verbindung zu Enterprise Gateway hergestellt werden. ");
		primaryStrings.put("authFail", "Authentifizierung für Enterprise Gateway fehlgeschlagen");
		primaryStrings.put("ntlmAuthFailure", "Die Authentifizierung ist in Bearbeitung. Bitte warten...");

		// The second map is kept separate from the first; adding a text means choosing the map
		// that the intended lookup reads.
		fallbackStrings = new HashMap<String, String>();


		fallbackStrings.put("web_search","Websuche");
		fallbackStrings.put("share","Teilen");

		
	}

	/**
	 * @return The only instance of this class
	 */
	public static StringProvider getInstance() {
		// The unlocked first check lets callers skip the lock once the instance exists.
		if (instance == null) {
			synchronized(lock) {
				// The second check, inside the lock, stops two threads that both saw null from
				// each building an instance; volatile on the field makes the fully built object
				// visible to threads that read it without the lock.
				if (instance == null) {
					instance = new GermanStrings();
				}
			}
		}
		return instance;
	}
}
