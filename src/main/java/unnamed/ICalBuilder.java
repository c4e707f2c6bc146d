/*
 * Reads and writes a packed map of strings. Each entry is a key, the character \2, and a value,
 * and entries are separated by \1. ICalBuilder parses a packed string lazily on its first lookup.
 * ICalBuilderEntry starts from an empty or existing packed string, takes puts, and packs the
 * result again in toString().
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Meeting details packed into one string, as a message's meeting info is stored: key and value
 * joined by \2, entries by \1.
 */
public class ICalBuilder {

    public static final char DELIMITER_ELEMENT = '\1';
    public static final char DELIMITER_TAG = '\2';

    public final String packed;
    /**
     * Null until the first getValue(); filled once and reused after that.
     */
    public Map<String, String> values;

    public ICalBuilder(String packed) {
        this.packed = packed;
    }

    /** The value stored under the key, or null. */
    public String getValue(String key) {
        if (values == null) {
            values = explode(packed);
        }
        return values.get(key);
    }

    public String getProperty(String key) {
        return getValue(key);
    }

    public String get(String key) {
        return getValue(key);
    }

    public static Map<String, String> explode(String packed) {
        // Insertion order is kept, so packing a parsed string writes its entries back in their
        // original order.
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Null or empty input gives an empty map, so lookups return null instead of failing.
        if (packed == null || packed.isEmpty()) {
            return map;
        }
        // "a\2x\1b\2y" splits into "a\2x" and "b\2y" and gives {a=x, b=y}. An element with no \2
        // is dropped. Only the first \2 divides key from value, so a later \2 stays in the value.
        // A key that appears twice keeps its last value.
        for (String element : packed.split(String.valueOf(DELIMITER_ELEMENT))) {
            int tag = element.indexOf(DELIMITER_TAG);
            if (tag >= 0) {
                map.put(element.substring(0, tag), element.substring(tag + 1));
            }
        }
        return map;
    }

    /**
     * Builds a packed string, optionally starting from an existing one; a key put again replaces
     * its value.
     */
    public static class ICalBuilderEntry {

        public final Map<String, String> values;

        public ICalBuilderEntry() {
            this(null);
        }

        public ICalBuilderEntry(String packed) {
            values = explode(packed);
        }

        public ICalBuilderEntry put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public ICalBuilderEntry addProperty(String key, String value) {
            return put(key, value);
        }

        public String get(String key) {
            return values.get(key);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // An entry whose value is null is left out of the packed string, so put(key, null)
                // removes that key from the output.
                if (entry.getValue() == null) {
                    continue;
                }
                // The \1 goes only between entries, so the packed string neither starts nor ends
                // with one.
                if (b.length() > 0) {
                    b.append(DELIMITER_ELEMENT);
                }
                b.append(entry.getKey()).append(DELIMITER_TAG).append(entry.getValue());
            }
            return b.toString();
        }
    }
}
