/*
 * Supplies Czech-language text for gateway, certificate, authentication, printing and app-chooser
 * messages, keyed by fixed identifiers. The constructor fills two inherited maps: strings for
 * messages and menuStrings for menu labels. getInstance hands out one shared instance, built
 * lazily under a lock. Lookups must use the exact keys, which mix camelCase and snake_case.
 */
package unnamed;

import java.util.HashMap;

public class LocalizedStrings4 extends StringTable implements StringProvider
{
    /**
     * Volatile, so a thread that sees a non-null reference also sees the maps the constructor
     * filled; the unlocked first check in getInstance relies on this.
     */
    public static volatile StringProvider instance;
    /**
     * Set in the static initializer, so it exists before any call to getInstance can lock on it.
     */
    public static final Object lock;
    
    /**
     * Assigns fresh HashMaps to both inherited fields, so after construction they hold exactly the
     * entries put here. Each of the 37 message keys appears once; a repeated key would silently
     * replace the earlier text.
     */
    public LocalizedStrings4() {
        (this.strings = new HashMap<>()).put("gatewayBlocked", "Blokov\u00e1no od br\u00e1ny Enterprise Gateway");
        // This and several other error bodies end with the same retry-then-contact-IT sentence, so
        // changing that wording means editing each entry.
        this.strings.put("unknownErrorBody", "Nezn\u00e1m\u00e1 chyba br\u00e1ny. Zkuste to znovu. Pokud probl\u00e9m trv\u00e1, po\u017e\u00e1dejte o podporu administr\u00e1tora IT.");
        this.strings.put("noEmailApps", "Nenalezeny \u017e\u00e1dn\u00e9 e-mailov\u00e9 aplikace");
        this.strings.put("disconnectedGateway", "Odpojeno od br\u00e1ny Enterprise Gateway");
        this.strings.put("noAppFound", "K proveden\u00ed t\u00e9to akce nebyla nalezena \u017e\u00e1dn\u00e1 aplikace");
        this.strings.put("error", "Chyba");
        this.strings.put("genericBlock", "P\u0159\u00edstup k aplikaci je blokov\u00e1n.");
        this.strings.put("sslErrorBody", "Certifik\u00e1t p\u0159edstaven\u00fd serverem je neplatn\u00fd. Produkt MaaS360 nem\u016f\u017ee zaru\u010dit, \u017ee skute\u010dn\u011b komunikujete s");
        this.strings.put("clipboardBlocked", "Tato akce nen\u00ed dle podnikov\u00fdch z\u00e1sad povolena");
        this.strings.put("webpageNotAvailable", "Webov\u00e1 str\u00e1nka nen\u00ed k dispozici");
        this.strings.put("gatewayUnauthErrorBody", "\u010casov\u00fd limit pro ov\u011b\u0159en\u00ed uplynul. K op\u011btovn\u00e9mu ov\u011b\u0159en\u00ed zadejte podnikov\u00e1 pov\u011b\u0159en\u00ed.");
        this.strings.put("stateFailedTimestamp", "U\u017eivatele nelze ov\u011b\u0159it, proto\u017ee byl zm\u011bn\u011bn \u010das za\u0159\u00edzen\u00ed. Opravte \u010das za\u0159\u00edzen\u00ed a zkuste to znovu.");
        this.strings.put("sslUntrustedBody", "Tato str\u00e1nka byla zablokov\u00e1na na z\u00e1klad\u011b podnikov\u00e9 z\u00e1sady. Bezpe\u010dnostn\u00ed certifik\u00e1t p\u0159edstaven\u00fd webov\u00fdm serverem je neplatn\u00fd. Kontaktujte administraci IT kv\u016fli dal\u0161\u00ed podpo\u0159e.");
        this.strings.put("proxyErrorBody", "Do\u0161lo k chyb\u011b na serveru proxy. Zkuste to znovu. Pokud probl\u00e9m trv\u00e1, po\u017e\u00e1dejte o podporu administr\u00e1tora IT.");
        this.strings.put("resourceTimeoutBody", "Intranetov\u00fd web nen\u00ed dosa\u017eiteln\u00fd. Zkuste to znovu. Pokud probl\u00e9m trv\u00e1, po\u017e\u00e1dejte o podporu administr\u00e1tora IT.");
        this.strings.put("sdk_activation_blocked", "Odinstalovat aplikace s malwarem");
        this.strings.put("email", "E-mail");
        this.strings.put("webpageLoadFailed", "Tato webov\u00e1 str\u00e1nka nebyla na\u010dtena, proto\u017ee:");
        this.strings.put("certAuthFailed", "Ov\u011b\u0159en\u00ed br\u00e1ny Enterprise Gateway se nezda\u0159ilo");
        this.strings.put("connectedGateway", "P\u0159ipojeno k br\u00e1n\u011b Enterprise Gateway");
        this.strings.put("internalErrorBody", "Vnit\u0159n\u00ed chyba br\u00e1ny. Zkuste to znovu. Pokud probl\u00e9m trv\u00e1, po\u017e\u00e1dejte o podporu administr\u00e1tora IT.");
        this.strings.put("gatewayRequestTimedOut", "Po\u017eadavek vypr\u0161el pro br\u00e1nu Enterprise Gateway");
        this.strings.put("authText", "Ov\u011b\u0159it identitu v aplikaci MaaS360");
        this.strings.put("certDownloadFailed", "Sta\u017een\u00ed certifik\u00e1tu br\u00e1ny Enterprise Gateway se nezda\u0159ilo");
        this.strings.put("connectingGateway", "P\u0159ipojov\u00e1n\u00ed k br\u00e1n\u011b");
        this.strings.put("gatewayTimeoutBody", "Br\u00e1na Enterprise Gateway nen\u00ed dosa\u017eiteln\u00e1. Zkuste to znovu. Pokud probl\u00e9m trv\u00e1, po\u017e\u00e1dejte o podporu administr\u00e1tora IT.");
        this.strings.put("notifText", "M\u00e1te nov\u00e9 upozorn\u011bn\u00ed");
        this.strings.put("chooseApp", "Zvolte aplikaci");
        this.strings.put("unknownHostErrorBody", "Intranetov\u00fd web nen\u00ed dosa\u017eiteln\u00fd. Zkontrolujte, zda je uveden\u00e1 adresa URL spr\u00e1vn\u00e1, a zkuste to znovu. Pokud probl\u00e9m trv\u00e1, po\u017e\u00e1dejte o podporu administr\u00e1tora IT.");
        this.strings.put("print_restricted", "Dle podnikov\u00e9 z\u00e1sady je na za\u0159\u00edzen\u00ed zak\u00e1z\u00e1n tisk");
        this.strings.put("processing", "Zpracov\u00e1n\u00ed...");
        this.strings.put("need_permission", "Poskytn\u011bte opr\u00e1vn\u011bn\u00ed telefonie");
        this.strings.put("connecting", "P\u0159ipojov\u00e1n\u00ed...");
        this.strings.put("appSignFailBlock", "P\u0159\u00edstup k t\u00e9to aplikaci je blokovan\u00fd, proto\u017ee nelze ov\u011b\u0159it platnost osoby, kter\u00e1 podepsala aplikaci.");
        this.strings.put("unableToConnectGateway", "Nelze se p\u0159ipojit k br\u00e1n\u011b Enterprise Gateway");
        this.strings.put("authFail", "Ov\u011b\u0159en\u00ed selhalo pro br\u00e1nu Enterprise Gateway");
        this.strings.put("ntlmAuthFailure", "Prob\u00edh\u00e1 ov\u011b\u0159en\u00ed. \u010cekejte, pros\u00edm...");
        (this.menuStrings = new HashMap<>()).put("web_search", "Vyhledat na webu");
        this.menuStrings.put("share", "Sd\u00edlet");
    }
    
    public static StringProvider getInstance() {
        // The unlocked check lets every call after the first return without taking the lock.
        if (LocalizedStrings4.instance == null) {
            synchronized (LocalizedStrings4.lock) {
                // Checked again inside the lock because another thread may have built the instance
                // while this one waited, which would otherwise create a second copy.
                if (LocalizedStrings4.instance == null) {
                    LocalizedStrings4.instance = new LocalizedStrings4();
                }
            }
        }
        // Returns the same object on every call after the first, whichever thread built it.
        return LocalizedStrings4.instance;
    }
    
    static {
        lock = new Object();
    }
}
