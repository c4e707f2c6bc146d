/*
 * Base for filter parts that carry an assertion type, a negate flag and an optional attribute map.
 * escapeValue turns a value into filter-safe text: raw bytes at or above 0x7F and the characters (
 * ) * \ and NUL become a backslash plus two hex digits, while parsable strings go through
 * Normalizer.escape. equals and hashCode depend on the type and the attribute map. toString shows
 * a "count" attribute, and clone gives each copy its own attribute map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class FilterComponent implements Traversable {

    public final AssertionType type;

    public boolean negate;
    public Map<String, Object> attributes;

    public FilterComponent(AssertionType attributeType) {
        this.type = attributeType;
    }

    //将转义特殊字符字符转换成包含ASCII码的字符串形式
    public static ValueHolder2<?> escapeValue(ValueHolder2<?> value) {
        // A null value comes back unchanged. Otherwise an invalid value must be a RawValue
        // and a valid one a CachedStringValue, or the casts throw ClassCastException.
        if (value.isNull()) {
            return value;
        } else if (!value.isValid()) { // Unparsable binary value
            // Each byte yields either one or three characters, so a capacity of three times the
            // length covers the whole result.
            StringBuilder builder = new StringBuilder(3 * ((RawValue) value).getValue3().length);

            byte[] octets = ((RawValue) value).getValue3();
            for (int i = 0; i < octets.length; i++) {
                byte octet = octets[i];
                // A Java byte is signed, so octets 0x80–0xFF arrive negative, and the two tests
                // together catch 0x7F and everything above it. 0xFF & octet recovers 128–255: byte
                // -23 gives 233, which is written as a backslash followed by "e9" passed through
                // ByteUtils2.toUpperCase.
                if (octet >= 127 || octet < 0) {
                    builder.append('\\');
                    String hex = Integer.toHexString(0xFF & octet);
                    if (hex.length() == 1) {
                        builder.append('0');
                    }
                    builder.append(ByteUtils2.toUpperCase(hex));
                } else {
                    // Within 0–126, only the four filter specials and NUL are escaped, so the
                    // bytes of "(a)" become "\28a\29"; every other byte is appended as its own
                    // character.
                    switch (octet) {
                        case 40: // '('
                            builder.append("\\28");
                            break;

                        case 41: // ')'
                            builder.append("\\29");
                            break;

                        case 42: // '*'
                            builder.append("\\2A");
                            break;

                        case 92: // '\\'
                            builder.append("\\5C");
                            break;

                        case 0: // '\0'
                            builder.append("\\00");
                            break;

                        default:
                            builder.append((char) octet);
                            break;
                    }
                }
            }

            return new CachedStringValue(builder.toString());
        } else { // Parsable value
            String originalString = ((CachedStringValue) value).getString();
            String normalizedString = Normalizer.escape(originalString);
            // The same instance is returned when escaping changes nothing; a new CachedStringValue is
            // made only when the text differs.
            if (originalString.equals(normalizedString)) {
                return value;
            } else {
                return new CachedStringValue(normalizedString);
            }
        }
    }


    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FilterComponent)) {
            return false;
        }
        FilterComponent other = (FilterComponent) obj;
        // Types are compared by reference, and negate takes no part in either equality or
        // hashCode.
        if (type != other.type) {
            return false;
        }
        if (attributes == null) {
            return other.attributes == null;
        }
        if (other.attributes == null) {
            return false;
        }
        // After the null checks, equal sizes plus every key of this map being present in the other
        // map with an equal value prove that the two maps match.
        if (attributes.size() != other.attributes.size()) {
            return false;
        }
        for (Iterator<Map.Entry<String, Object>> iterator = attributes.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> attribute = iterator.next();
            String key = attribute.getKey();
            if (!other.attributes.containsKey(key)) {
                return false;
            }
            Object value = attribute.getValue();
            Object otherValue = other.attributes.get(key);
            // A null value matches only a null in the other map; containsKey above has already
            // told a missing key apart from a key mapped to null.
            if (value == null) {
                if (otherValue != null) {
                    return false;
                }
            } else if (!value.equals(otherValue)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each entry folds in its key, then its value: one entry k→v gives (37*17 +
        // k.hashCode())*17 + v.hashCode(), and with no attributes the result is 37. The type is
        // left out, which stays consistent with equals because equal components have equal maps.
        int hashCode = 37;
        if (attributes != null) {
            for (Iterator<Map.Entry<String, Object>> val = attributes.entrySet().iterator(); val.hasNext(); ) {
                Map.Entry<String, Object> attribute = val.next();
                String key = attribute.getKey();
                Object value = attribute.getValue();
                hashCode = hashCode * 17 + key.hashCode();
                hashCode = hashCode * 17 + (value != null ? value.hashCode() : 0);
            }

        }
        return hashCode;
    }

    public String toString() {
        if (attributes != null && attributes.containsKey("count")) {
            // The "count" attribute must hold a Long. Long.MAX_VALUE prints as ":[∞]" and 5 prints
            // as ":[5]"; without a count the text is empty.
            Long count = (Long) attributes.get("count");
            if (count.longValue() == Long.MAX_VALUE) {
                return ":[\u221E]";
            }
            return ":[" + count + "]";
        }
        return "";
    }

    public Traversable clone() {
        Traversable cloned;
        try {
            // super.clone copies fields shallowly, so the clone would share this attributes map
            // until the map is replaced below.
            cloned = (Traversable) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }

        if (attributes != null) {
            ((FilterComponent) cloned).attributes = new HashMap<String, Object>();
            for (Iterator<Map.Entry<String, Object>> iterator = attributes.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> attribute = iterator.next();
                Map<String, Object> newAttributes = ((FilterComponent) cloned).attributes;
                newAttributes.put(attribute.getKey(), attribute.getValue());
            }

        }
        return cloned;

    }


}
