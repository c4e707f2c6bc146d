package unnamed;

/**
 * Marks a property whose value is text: backslash, semicolon, comma and line breaks are escaped
 * when it is written and unescaped when it is read.
 */
public interface NameValueHolder {
}
