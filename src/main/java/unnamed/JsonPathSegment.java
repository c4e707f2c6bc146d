/*
 * Represents one step of a JSON path as an int type code plus an index, and renders it as text:
 * "/" for the root, "[n]" for an array element, and {"key"} for an object member, with the key
 * supplied by subclasses through getKey and escaped by JsonEscapes.
 */
package unnamed;

public abstract class JsonPathSegment {

    // 0 = root, 1 = array, 2 = object
    public int type;

    /**
     * May be negative: getIndex then reports 0, while getNextIndex still adds one to the raw
     * value, so an index of -1 gives 0 from both.
     */
    public int index;

    public final int getIndex() {
        return index < 0 ? 0 : index;
    }

    public final int getNextIndex() {
        return index + 1;
    }

    public final boolean isArray() {
        return type == 1;
    }

    public final boolean isObject() {
        return type == 2;
    }

    public final boolean isRoot() { return type == 0; }

    public String getTypeName() {
        switch (type) {
            case 0:
                return "root";
            case 1:
                return "Array";
            case 2:
                return "Object";
            default:
                return "?";
        }
    }

    public abstract String getKey();

    @Override
    public String toString() {
        // The capacity of 64 only presizes the buffer; longer keys make it grow.
        StringBuilder sb = new StringBuilder(64);

        switch (type) {
            case 0:
                sb.append('/');
                break;
            case 1:
                sb.append('[');
                sb.append(getIndex());
                sb.append(']');
                break;
            // Any type other than 0 or 1, including unknown codes, is printed as an object
            // segment; a null key prints as {?}.
            default:
                sb.append('{');
                String key = getKey();

                if (key != null) {
                    sb.append('"');
                    // The key goes through JsonEscapes.appendEscaped between the quotes rather
                    // than being appended raw.
                    JsonEscapes.appendEscaped(sb, key);
                    sb.append('"');
                } else {
                    sb.append('?');
                }

                sb.append('}');
        }

        return sb.toString();
    }
}
