package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Helpers for dealing with {@link Locale} objects.
 */
public class LocaleUtils {
  /**
   * Shared by all threads. ConcurrentHashMap needs no outside locking but rejects null keys and
   * values.
   */
  public static final ConcurrentMap<String, List<Locale>> localeCache = new ConcurrentHashMap<>();

  public static final ConcurrentMap<String, List<Locale>> fallbackLocaleCache = new ConcurrentHashMap<>();

  /**
   * Returns {@link Locale#getDefault()} if the specified locale is {@code
   * null}. Otherwise, returns the specified locale.
   * @param locale
   *   the {@link Locale} instance
   * @return
   *   the specified {@link Locale} instance if specified or {@link Locale#getDefault()} instance
   */
  public static Locale orDefault(final Locale locale) {
    return locale == null ? Locale.getDefault() : locale;
  }
}
