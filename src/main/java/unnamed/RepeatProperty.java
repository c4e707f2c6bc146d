/*
 * A REPEAT attribute whose value is an int count, parsed from and returned as a decimal string.
 */
package unnamed;

/**
 * Holds the REPEAT count.
 */
public class RepeatProperty extends NamedAttribute {

    private static final long serialVersionUID = -1765522613173314831L;

    public int count;

    public RepeatProperty() {
        super("REPEAT", DateDefaults.getInstance());
    }

    @Override
    public final String getValue() {
        return String.valueOf(getCount());
    }

    @Override
    public final void setValue(final String value) {
        // Integer.parseInt throws NumberFormatException on null or non-numeric text; count then
        // keeps its old value, 0 by default.
        count = Integer.parseInt(value);
    }

    public final int getCount() {
        return count;
    }

}
