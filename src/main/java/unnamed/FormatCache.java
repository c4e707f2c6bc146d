package unnamed;

import java.text.Format;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches Format instances keyed by pattern, time zone and locale, and leaves creation to the
 * subclass's createFormat. The map is concurrent, and computeIfAbsent makes each distinct key
 * build its format at most once.
 */
public abstract class FormatCache<F extends Format> {
    public static final ConcurrentMap<CacheKey, String> FORMAT_NAMES = new ConcurrentHashMap<>(7);

    public final ConcurrentMap<CacheKey, F> formats = new ConcurrentHashMap<>(7);

    public F getFormat(final String pattern, final TimeZone timeZone, final Locale locale) {
        // A null pattern fails immediately with a NullPointerException whose message is "pattern".
        Objects.requireNonNull(pattern, "pattern");
        TimeZone tz = TimeZoneUtils.orDefault(timeZone);
        final Locale loc = LocaleUtils.orDefault(locale);
        // The key is built from the resolved time zone and locale, so it is formed after the
        // orDefault calls.
        final CacheKey key = new CacheKey(pattern, tz, loc);
        return formats.computeIfAbsent(key, k -> computeFormat(pattern, tz, loc, k));
    }

    public final F computeFormat(final String pattern, final TimeZone tz, final Locale loc, final CacheKey key) {
        return createFormat(pattern, tz, loc);
    }

    public abstract F createFormat(String pattern, TimeZone tz, Locale loc);

    /**
     * Compares keys element by element with deepEquals. The hash is computed once in the
     * constructor, so the values array must not change after construction.
     */
    public static final class CacheKey {
        public final Object[] values;
        public final int hash;

        public CacheKey(final Object... values) {
            this.values = values;
            hash = hashValues(values);
        }

        public static int hashValues(final Object[] values) {
            return 31 + Arrays.hashCode(values);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (null == obj) {
                return false;
            }
            if (CacheKey.class != obj.getClass()) {
                return false;
            }
            final CacheKey other = (CacheKey) obj;
            return Arrays.deepEquals(values, other.values);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
