/*
 * Supplies Polish-language UI text through a lazily created shared instance. The constructor fills
 * two maps inherited from FallbackStringLookup. The primary map holds messages about gateway
 * connection, authentication, certificate and network errors, blocked actions and progress; the
 * fallback map holds two general labels. getInstance builds the object once under a lock and
 * returns that same instance afterwards.
 */
package unnamed;

import java.util.HashMap;

public class LocalizedStrings3 extends FallbackStringLookup implements StringProvider {

    /**
     * Monitor used only by getInstance, so the instance is built by one thread at a time.
     */
    public static final Object lock = new Object();
    /**
     * Volatile, so a thread that sees a non-null value also sees the maps the constructor filled
     * in. It stays null until the first getInstance call.
     */
    public static volatile StringProvider instance = null;

    /**
     * All entries are put in the constructor, so each new object rebuilds both maps; getInstance
     * keeps that to a single object.
     */
    public LocalizedStrings3() {
        // Keys are message identifiers and values the text shown. A repeated key would replace the
        // earlier text, since HashMap.put overwrites.
        primaryStrings = new HashMap<String, String>();

        primaryStrings.put("gatewayBlocked", "Zablokowano dostęp do Enterprise Gateway");
        primaryStrings.put("unknownErrorBody", "Nieznany błąd bramy. Spróbuj ponownie. Jeśli problem będzie się powtarzał, skontaktuj się z administratorem IT w celu uzyskania pomocy.");
        primaryStrings.put("noEmailApps", "Nie znaleziono aplikacji poczty elektronicznej");
        primaryStrings.put("disconnectedGateway", "Rozłączono połączenie z Enterprise Gateway");
        primaryStrings.put("noAppFound", "Nie znaleziono aplikacji do wykonania tego działania");
        primaryStrings.put("error", "Błąd");
        primaryStrings.put("genericBlock", "Dostęp do aplikacji został zablokowany.");
        primaryStrings.put("sslErrorBody", "Certyfikat przedstawiony przez serwer jest niepoprawny. System MaaS360 nie może zagwarantować, że połączenie zostało nawiązane faktycznie z serwisem");
        primaryStrings.put("clipboardBlocked", "Zasady korporacyjne nie zezwalają na wykonywanie tego działania");
        primaryStrings.put("webpageNotAvailable", "Strona WWW jest niedostępna");
        primaryStrings.put("gatewayUnauthErrorBody", "Przekroczenie limitu czasu uwierzytelniania. Wpisz korporacyjne dane uwierzytelniające, aby ponowić uwierzytelnianie.");
        primaryStrings.put("stateFailedTimestamp", "Nie można uwierzytelnić użytkownika, ponieważ zmodyfikowano czas urządzenia. Popraw czas urządzenia i ponów próbę.");
        primaryStrings.put("sslUntrustedBody", "Ta strona WWW została zablokowana zgodnie z zasadami korporacyjnymi. Certyfikat bezpieczeństwa przedstawiony przez serwis WWW jest niepoprawny. Skontaktuj się z administratorem IT w celu uzyskania dodatkowej pomocy.");
        primaryStrings.put("proxyErrorBody", "Wystąpił błąd proxy. Spróbuj ponownie. Jeśli problem będzie się powtarzał, skontaktuj się z administratorem IT w celu uzyskania pomocy.");
        primaryStrings.put("resourceTimeoutBody", "Nie można uzyskać dostępu do intranetowego serwisu WWW. Spróbuj ponownie. Jeśli problem będzie się powtarzał, skontaktuj się z administratorem IT w celu uzyskania pomocy.");
        primaryStrings.put("sdk_activation_blocked", "Deinstalacja szkodliwych aplikacji");
        primaryStrings.put("email", "E-mail");
        primaryStrings.put("webpageLoadFailed", "Nie można załadować strony WWW z następującego powodu:");
        primaryStrings.put("certAuthFailed", "Nie powiodło się uwierzytelnianie Enterprise Gateway");
        primaryStrings.put("connectedGateway", "Nawiązano połączenie z Enterprise Gateway");
        primaryStrings.put("internalErrorBody", "Wewnętrzny błąd bramy. Spróbuj ponownie. Jeśli problem będzie się powtarzał, skontaktuj się z administratorem IT w celu uzyskania pomocy.");
        primaryStrings.put("gatewayRequestTimedOut", "Przekroczono limit czasu żądania dla Enterprise Gateway");
        primaryStrings.put("authText", "Uwierzytelnij z użyciem aplikacji MaaS360");
        primaryStrings.put("certDownloadFailed", "Nie powiodło się pobieranie certyfikatu Enterprise Gateway");
        primaryStrings.put("connectingGateway", "Nawiązywanie połączenia z bramą");
        primaryStrings.put("gatewayTimeoutBody", "Nie można uzyskać dostępu do Enterprise Gateway. Spróbuj ponownie. Jeśli problem będzie się powtarzał, skontaktuj się z administratorem IT w celu uzyskania pomocy.");
        primaryStrings.put("notifText", "Masz nowe powiadomienie");
        primaryStrings.put("chooseApp", "Wybierz aplikację");
        primaryStrings.put("unknownHostErrorBody", "Nie można uzyskać dostępu do intranetowego serwisu WWW. Sprawdź, czy podany adres URL jest poprawny, a następnie ponów próbę. Jeśli problem będzie się powtarzał, skontaktuj się z administratorem IT w celu uzyskania pomocy.");
        primaryStrings.put("print_restricted", "Zgodnie z zasadami korporacyjnymi drukowanie na tym urządzeniu jest ograniczone");
        primaryStrings.put("processing", "Przetwarzanie...");
        primaryStrings.put("need_permission", "Nadaj uprawnienie do połączenia telefonicznego");
        primaryStrings.put("connecting", "Łączenie...");
        primaryStrings.put("appSignFailBlock", "Dostęp do tej aplikacji jest zablokowany, ponieważ nie można sprawdzić ważności osoby podpisującej aplikację.");
        primaryStrings.put("unableToConnectGateway", "Nie można nawiązać połączenia z Enterprise Gateway");
        primaryStrings.put("authFail", "Niepowodzenie uwierzytelnienia dla Enterprise Gateway");
        primaryStrings.put("ntlmAuthFailure", "Uwierzytelnianie w toku. Proszę czekać...");

        // Kept apart from the primary messages and holds only web_search and share; neither key
        // appears in the primary map.
        fallbackStrings = new HashMap<String, String>();

        fallbackStrings.put("web_search", "Wyszukiwarka");
        fallbackStrings.put("share", "Udostępnij");
    }

    /**
     * Double-checked locking. The first null test skips the lock once the instance exists. The
     * second, inside the lock, stops a thread that waited on the lock from building a second
     * object. For example, if two threads both see null, the first creates and assigns the
     * instance, and the second then finds it set and returns it.
     */
    public static StringProvider getInstance() {
        if (LocalizedStrings3.instance == null) {
            synchronized (LocalizedStrings3.lock) {
                if (LocalizedStrings3.instance == null) {
                    LocalizedStrings3.instance = new LocalizedStrings3();
                }
            }
        }

        return LocalizedStrings3.instance;
    }

}
