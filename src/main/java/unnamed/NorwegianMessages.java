/*
 * Singleton source of Norwegian user-facing messages, keyed by identifiers such as "error" or
 * "connectingGateway". The messages cover gateway connection state, authentication, certificate
 * and network errors, and policy blocks. The constructor fills two inherited maps, primaryStrings
 * and fallbackStrings. getInstance lazily builds one shared instance under a lock.
 */
package unnamed;

import java.util.HashMap;

public class NorwegianMessages extends FallbackStringLookup implements StringProvider {
    /**
     * Monitor for getInstance. It is created in the static initializer, so it exists before any
     * thread can lock on it.
     */
    public static final Object LOCK;
    /**
     * Declared volatile so that a thread which sees a non-null instance also sees the maps its
     * constructor filled, without taking the lock.
     */
    public static volatile StringProvider instance;

    static {
        LOCK = new Object();
    }

    /**
     * Every call builds two new maps and a separate object; only getInstance shares a single
     * instance.
     */
    public NorwegianMessages() {
        this.primaryStrings = new HashMap<String, String>();
        // Gateway connection status texts are spread through the map, and insertion order has no
        // effect because HashMap keeps none.
        this.primaryStrings.put("gatewayBlocked", "Blokkert fra Enterprise Gateway");
        this.primaryStrings.put("unknownErrorBody",
                "Ukjent gatewayfeil. Prøv igjen. Hvis problemet vedvarer, kontakter du IT-administrasjonen for å få hjelp.");
        this.primaryStrings.put("noEmailApps", "Fant ingen e-postapper");
        this.primaryStrings.put("disconnectedGateway", "Frakoblet fra Enterprise Gateway");
        this.primaryStrings.put("noAppFound", "Ingen applikasjon funnet for utførelse av denne handlingen");
        this.primaryStrings.put("error", "Feil");
        this.primaryStrings.put("genericBlock", "Tilgang til applikasjon blokkert.");
        this.primaryStrings.put("sslErrorBody",
                "Sertifikatet som ble presentert av serveren, er ikke gyldig. MaaS360 kan ikke garantere at du faktisk kommuniserer med");
        this.primaryStrings.put("clipboardBlocked", "Denne handlingen er ikke tillatt ifølge bedriftspolicy");
        this.primaryStrings.put("webpageNotAvailable", "Webside ikke tilgjengelig");
        // Several *Body entries end with the same advice to retry and then contact IT
        // administration.
        this.primaryStrings.put("gatewayUnauthErrorBody",
                "Autentisering ble tidsavbrutt. Oppgi bedriftslegitimasjonen din for å autentisere deg igjen.");
        this.primaryStrings.put("stateFailedTimestamp",
                "Kan ikke autentisere brukeren fordi enhetsklokken er endret. Rett tiden på enheten og prøv igjen.");
        this.primaryStrings.put("sslUntrustedBody",
                "Denne websiden er blokkert i samsvar med bedriftspolicyen. Sikkerhetssertifikatet som ble presentert av nettstedet, er ikke gyldig. Kontakt IT-administratoren for å få mer hjelp.");
        this.primaryStrings.put("proxyErrorBody",
                "Det oppstod en proxyfeil. Prøv igjen. Hvis problemet vedvarer, kontakter du IT-administrasjonen for å få hjelp.");
        this.primaryStrings.put("resourceTimeoutBody",
                "Når ikke intranettwebstedet. Prøv igjen. Hvis problemet vedvarer, kontakter du IT-administrasjonen for å få hjelp.");
        this.primaryStrings.put("sdk_activation_blocked", "Avinstaller skadelige apper");
        this.primaryStrings.put("email", "E-post");
        this.primaryStrings.put("webpageLoadFailed", "Websiden kunne ikke lastes inn på grunn av:");
        this.primaryStrings.put("certAuthFailed", "Enterprise Gateway-autentisering mislyktes");
        this.primaryStrings.put("connectedGateway", "Koblet til Enterprise Gateway");
        this.primaryStrings.put("internalErrorBody",
                "Intern gatewayfeil. Prøv igjen. Hvis problemet vedvarer, kontakter du IT-administrasjonen for å få hjelp.");
        this.primaryStrings.put("gatewayRequestTimedOut", "Tidsavbrudd for forespørsel for Enterprise Gateway");
        this.primaryStrings.put("authText", "Autentiser med MaaS360-app");
        this.primaryStrings.put("certDownloadFailed", "Nedlasting av Enterprise Gateway-sertifikat mislyktes");
        this.primaryStrings.put("connectingGateway", "Kobler til Gateway");
        this.primaryStrings.put("gatewayTimeoutBody",
                "Når ikke Enterprise Gateway. Prøv igjen. Hvis problemet vedvarer, kontakter du IT-administrasjonen for å få hjelp.");
        this.primaryStrings.put("notifText", "Du har et nytt varsel");
        this.primaryStrings.put("chooseApp", "Velg app");
        this.primaryStrings.put("unknownHostErrorBody",
                "Når ikke intranettwebstedet. Kontroller om den oppgitte URLen er gyldig, og prøv igjen. Hvis problemet vedvarer, kontakter du IT-administrasjonen for å få hjelp.");
        this.primaryStrings.put("print_restricted", "Ifølge bedriftspolicyen din er utskrift begrenset på enheten");
        this.primaryStrings.put("processing", "Behandler...");
        this.primaryStrings.put("need_permission", "Gi telefonitillatelse");
        this.primaryStrings.put("connecting", "Kobler til...");
        this.primaryStrings.put("appSignFailBlock",
                "Tilgang til denne applikasjonen er blokkert fordi appsignererens gyldighet ikke kan verifiseres.");
        this.primaryStrings.put("unableToConnectGateway", "Kan ikke koble til Enterprise Gateway");
        this.primaryStrings.put("authFail", "Autentisering mislyktes for Enterprise Gateway");
        this.primaryStrings.put("ntlmAuthFailure", "Autentisering pågår. Vent litt...");
        (this.fallbackStrings = new HashMap<String, String>()).put("web_search", "Nettsøk");
        this.fallbackStrings.put("share", "Del");
    }

    public static StringProvider getInstance() {
        // Double-checked locking: the first check skips the lock once the instance is built, and
        // the second stops a thread that waited on the lock from building it again. For example,
        // threads A and B both see null, and A builds the instance inside the lock. B then enters,
        // finds the instance set, and returns A's object.
        if (NorwegianMessages.instance == null) {
            synchronized (NorwegianMessages.LOCK) {
                if (NorwegianMessages.instance == null) {
                    NorwegianMessages.instance = new NorwegianMessages();
                }
            }
        }
        // After the first successful call this returns the same object. If the constructor throws,
        // instance stays null and the next call tries again.
        return NorwegianMessages.instance;
    }
}
