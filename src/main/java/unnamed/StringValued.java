package unnamed;

/**
 * Marks a property whose value is written as plain text, escaped like {@link NameValueHolder}
 * values.
 */
public interface StringValued {
}
