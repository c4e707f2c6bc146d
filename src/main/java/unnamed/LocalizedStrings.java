/*
 * Supplies Dutch display texts keyed by identifier strings, as a lazily created shared
 * StringProvider. The constructor fills the inherited primaryStrings map with the main set of
 * messages and the inherited fallbackStrings map with a few extra entries. getInstance builds that
 * object once and hands the same one to every caller that goes through it.
 */
package unnamed;

import java.util.HashMap;

/**
 * Contains Dutch language strings.
 */
public class LocalizedStrings extends FallbackStringLookup implements StringProvider
{
   /** Singleton instance. */
   public static volatile StringProvider instance;

   /** Lock guarding creation of the singleton instance. */
   public static final Object lock = new Object();

   //Dutch localized strings
   

   
   public LocalizedStrings()
   {
      super();
      // A new map is assigned after super(), so only the entries added here end up in
      // primaryStrings. Every key below is distinct; since HashMap.put replaces an existing
      // mapping, repeating a key would silently keep only the later text.
      primaryStrings = new HashMap<String, String>();
      primaryStrings.put("gatewayBlocked", "Geblokkeerd voor bedrijfsgateway");
      primaryStrings.put("unknownErrorBody", "Onvoorziene gatewayfout. Probeer het opnieuw. Als het probleem zich blijft voordoen, neem dan contact op met de IT-beheerder voor ondersteuning.");
      primaryStrings.put("noEmailApps", "Geen e-mailapps gevonden");
      primaryStrings.put("disconnectedGateway", "Verbinding met bedrijfsgateway is verbroken");
      
      primaryStrings.put("noAppFound", "Geen toepassing gevonden voor het uitvoeren van deze actie");
      primaryStrings.put("error", "Fout");
      primaryStrings.put("genericBlock", "De toegang tot de toepassing is geblokkeerd.");
      primaryStrings.put("sslErrorBody", "Het door de server verstrekte certificaat is ongeldig. Workvault kan niet garanderen dat u daadwerkelijk communiceert met");
      primaryStrings.put("clipboardBlocked", "Deze actie is niet toegestaan volgens het bedrijfsbeleid");
      primaryStrings.put("webpageNotAvailable", "Webpagina niet beschikbaar");
      
     
      primaryStrings.put("gatewayUnauthErrorBody", "Timeout bij verificatie. Geef uw bedrijfslegitimatiegegevens op voor een nieuwe verificatie.");
      primaryStrings.put("stateFailedTimestamp", "De gebruiker kan niet worden geverifieerd, want de apparaattijd is gewijzigd. Corrigeer de apparaattijd en probeer het opnieuw.");
      primaryStrings.put("sslUntrustedBody", "Deze webpagina is geblokkeerd in overeenstemming met het bedrijfsbeleid. Het door de website verstrekte certificaat is ongeldig. Neem voor assistentie contact op met de IT-beheerder.");
      primaryStrings.put("proxyErrorBody", "Er is een proxyfout opgetreden. Probeer het opnieuw. Als het probleem zich blijft voordoen, neem dan contact op met de IT-beheerder voor ondersteuning.");
      
      
      primaryStrings.put("resourceTimeoutBody", "De intranet-website is niet bereikbaar. Probeer het opnieuw. Als het probleem zich blijft voordoen, neem dan contact op met de IT-beheerder voor ondersteuning.");
      primaryStrings.put("sdk_activation_blocked", "Malware-apps verwijderen");
      primaryStrings.put("email", "E-mail");
      primaryStrings.put("webpageLoadFailed", "De webpage kan niet worden geladen omdat:");
      primaryStrings.put("certAuthFailed", "Verificatie het bedrijfsgateway is mislukt");
      
      primaryStrings.put("connectedGateway", "Verbonden met bedrijfsgateway");
      primaryStrings.put("internalErrorBody", "Interne gatewayfout. Probeer het opnieuw. Als het probleem zich blijft voordoen, neem dan contact op met de IT-beheerder voor ondersteuning.");
      primaryStrings.put("gatewayRequestTimedOut", "Timeout van opdracht voor bedrijfsgateway");
      primaryStrings.put("authText", "Verificatie met Workvault-app");
      primaryStrings.put("certDownloadFailed", "Download van Enterprise Gateway-certificaat is mislukt");
      primaryStrings.put("connectingGateway", "Verbinding maken met gateway");
      primaryStrings.put("gatewayTimeoutBody", "Bedrijfsgateway is niet bereikbaar. Probeer het opnieuw. Als het probleem zich blijft voordoen, neem dan contact op met de IT-beheerder voor ondersteuning.");
      primaryStrings.put("notifText", "U hebt een nieuwe melding ontvangen");
      primaryStrings.put("chooseApp", "App kiezen");
      primaryStrings.put("unknownHostErrorBody", "De intranet-website is niet bereikbaar. Controleer of de opgegeven URL geldig is en probeer het opnieuw. Als het probleem zich blijft voordoen, neem dan contact op met de IT-beheerder voor ondersteuning.");
      primaryStrings.put("print_restricted", "Op basis van uw bedrijfsbeleid is afdrukken op het apparaat niet toegestaan");
      primaryStrings.put("processing", "Wordt verwerkt...");
      primaryStrings.put("need_permission", "Telefoniemachtiging verlenen");
      
     
      primaryStrings.put("connecting", "Verbinding maken...");
      primaryStrings.put("appSignFailBlock", "De toegang tot deze toepassing is geblokkeerd omdat de ondertekenaar van de app niet kan worden geverifieerd.");
      primaryStrings.put("unableToConnectGateway", "Geen verbinding met bedrijfsgateway");
      primaryStrings.put("authFail", "Verificatie voor bedrijfsgateway is mislukt");
      
      
      primaryStrings.put("ntlmAuthFailure", "Verificatie wordt uitgevoerd. Even geduld a.u.b.");
      
      // fallbackStrings gets its own fresh map with just two entries, kept apart from
      // primaryStrings rather than merged into it; how the two tables are consulted is up to the
      // inherited lookup.
      fallbackStrings  = new HashMap<String, String>();
      fallbackStrings.put("web_search", "Online zoeken");
      fallbackStrings.put("share", "Delen");
      
   }

   /**
    * Lazily creates the shared instance with double-checked locking, so through this method
    * construction and its map filling happen at most once, however many threads call in first.
    */
   public static StringProvider getInstance()
   {
      // The unsynchronized first check lets every call after initialization return without taking
      // the lock; volatile on instance ensures a thread that sees a non-null reference also sees
      // the fully filled maps.
      if (null == instance)
      {
         synchronized (lock)
         {
            // Rechecked under the lock because two threads can both pass the outer check; the
            // second one to enter must reuse the object the first created instead of building
            // another.
            if (null == instance)
            {
               instance = new LocalizedStrings();
            }
         }
      }
      // Read from the volatile field, so a caller gets the instance set by whichever thread
      // created it.
      return instance;
   }
}
