/*
 * Chooses a string provider from the default locale's language code on every call, so a locale
 * change takes effect on the next lookup, and routes the two lookup kinds to it.
 */
package unnamed;

import java.util.Locale;

public class LocalizedStrings2 {
   public static StringProvider currentStrings() {
      String lang = Locale.getDefault().getLanguage();
      // The default provider stays when no code below matches; the codes are distinct, so at most
      // one branch replaces it.
      StringProvider result = DefaultStrings.getInstance();
      if (lang.equals("cs")) {
         result = LocalizedStrings4.getInstance();
      }

      if (lang.equals("da")) {
         result = DanishStrings.getInstance();
      }

      if (lang.equals("de")) {
         result = GermanStrings.getInstance();
      }

      if (lang.equals("es")) {
         result = SpanishStrings.getInstance();
      }

      if (lang.equals("fr")) {
         result = FrenchStrings.getInstance();
      }

      if (lang.equals("hu")) {
         result = HungarianStrings.getInstance();
      }

      if (lang.equals("it")) {
         result = ItalianStrings.getInstance();
      }

      if (lang.equals("ja")) {
         result = JapaneseStrings.getInstance();
      }

      if (lang.equals("ko")) {
         result = KoreanStrings.getInstance();
      }

      if (lang.equals("nb")) {
         result = NorwegianMessages.getInstance();
      }

      if (lang.equals("nl")) {
         result = LocalizedStrings.getInstance();
      }

      if (lang.equals("pl")) {
         result = LocalizedStrings3.getInstance();
      }

      if (lang.equals("pt")) {
         result = PortugueseStrings.getInstance();
      }

      if (lang.equals("ru")) {
         result = LocalizedStrings5.getInstance();
      }

      if (lang.equals("sv")) {
         result = SwedishStrings.getInstance();
      }

      if (lang.equals("tr")) {
         result = TurkishStrings.getInstance();
      }

      if (lang.equals("zh")) {
         // Locale.toString appends the script after #, as in zh_TW_#Hant, so only locales carrying
         // the Hant script get the traditional texts; any other Chinese locale gets simplified.
         result = Locale.getDefault().toString().contains("Hant") ? TraditionalChineseStrings.getInstance() : SimplifiedChineseStrings.getInstance();
      }

      return result;
   }

   public static String translate(String key, String fallback) {
      // translate uses the provider's primary lookup and translateAlt its fallback lookup, each
      // passing the caller's fallback text through.
      return currentStrings().lookupPrimary(key, fallback);
   }

   public static String translateAlt(String key, String fallback) {
      return currentStrings().lookupFallback(key, fallback);
   }
}
